/*
 * Example service whose greetings are cached and flushed by name.
 */
package com.dortanix.jweb.example;

public interface GreetingService {

    String greet(String name);

    void rename(String name);
}
