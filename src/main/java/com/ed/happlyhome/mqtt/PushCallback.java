package com.ed.happlyhome.mqtt;

/**
 * Declares an empty public class with no fields or methods.
 */
public class PushCallback
{
}
