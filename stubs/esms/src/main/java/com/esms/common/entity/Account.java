/*
 * Stand-in for the XuanWu SMS SDK (com.esms), which no registry serves.
 */
package com.esms.common.entity;

/**
 * A platform account: its name and password go with every request.
 */
public class Account {

    private final String name;
    private final String password;

    public Account(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
