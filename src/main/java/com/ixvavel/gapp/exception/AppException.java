/*
 * Declares a checked exception type that adds no fields or methods to Exception.
 */
package com.ixvavel.gapp.exception;

public class AppException extends Exception {

}
