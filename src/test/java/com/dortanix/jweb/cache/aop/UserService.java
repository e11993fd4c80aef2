/*
 * Test service the cache tests call through the Spring bean; extending SelfBeanAware lets the
 * implementation receive its own bean through setSelfBean.
 */
package com.dortanix.jweb.cache.aop;

import com.dortanix.jweb.spring.SelfBeanAware;

public interface UserService extends SelfBeanAware<UserService> {

    String findUser(long userId);

    String findGroup(String groupId);

    String findTitle(String groupId);

    String findOwner(String groupId, String kind);

    String join(String first, String second);

    String slow(long millis);

    void updateUser(long userId);

    void clear();

    int plain();

    String refreshing();

    String expiring();

    String findUserThroughSelf(long userId);

    /**
     * Number of runs of the named method, that is, how often its cache was missed.
     */
    int calls(String method);
}
