/*
 * Stand-in for the Facebook SDK's Response, written for this project (see README.md): what a
 * stand-in Request hands its callback once it is done.
 */
package com.facebook;

/**
 * Has no getError or getGraphObject, unlike the SDK.
 */
public class Response {
}
