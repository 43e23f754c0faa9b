/*
 * Stand-in for the Facebook SDK's GraphObject, written for this project (see README.md).
 */
package com.facebook.model;

/**
 * Declares none of the SDK's property methods.
 */
public interface GraphObject {
}
