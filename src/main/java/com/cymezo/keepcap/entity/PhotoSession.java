package com.cymezo.keepcap.entity;

/**
 * The ID-photo camera's shooting session; the screen only creates it.
 */
public class PhotoSession {
}
