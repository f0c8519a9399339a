package com.bririnex.phonetools;

/**
 * Base of an application's error codes, which it declares as public string constants.
 */
public class ErrorCode {
}
