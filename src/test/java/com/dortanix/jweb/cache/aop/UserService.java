package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.spring.SelfBeanAware;

public interface UserService extends SelfBeanAware<UserService> {

    String findUser(String userId);

    String findGroup(String groupId);

    void updateUser(String userId);

    void clear();

    int plain();

    String refreshing();

    String expiring();

    String findUserThroughSelf(String userId);

    int calls(String method);
}
