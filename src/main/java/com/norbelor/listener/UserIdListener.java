package com.norbelor.listener;

public interface UserIdListener {
    void onUserId(String userId);
}
