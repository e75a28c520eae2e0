package com.common;

/**
 * Implemented by com.main.BusCom; it declares no members of its own.
 */
public interface Constants {
}
