/*
 * Stand-in for the Facebook SDK's GraphUser, written for this project (see README.md): the
 * signed-in user that the stand-in LoginButton hands on.
 */
package com.facebook.model;

/**
 * Has no getters such as getName, unlike the SDK.
 */
public interface GraphUser extends GraphObject {
}
