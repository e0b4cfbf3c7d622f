/*
 * Holds the credentials and identity of the user on whose behalf calls are made; every field is
 * set once in the constructor and never changed.
 */
package com.qualabex.services.session.spi.model;

import java.util.Set;

/**
 * The signed-in user on whose behalf the DAOs call the DMS and authentication servers.
 */
public class User {
    private final String username;
    private final String password;
    private final String name;
    private final String uid;
    /**
     * The set is stored as passed, so its iteration order is the order in which the roles are
     * later read.
     */
    private final Set<String> roles;

    public User(String username, String password, String name, String uid, Set<String> roles) {
        this.username = username;
        this.password = password;
        this.name = name;
        this.uid = uid;
        this.roles = roles;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public Set<String> getRoles() {
        return roles;
    }
}
