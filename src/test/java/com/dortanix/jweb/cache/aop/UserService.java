package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.spring.SelfBeanAware;

public interface UserService extends SelfBeanAware<UserService> {

    String findUser(long userId);

    String findGroup(String groupId);

    void updateUser(long userId);

    void clear();

    int plain();

    String refreshing();

    String expiring();

    String findUserThroughSelf(long userId);

    int calls(String method);
}
