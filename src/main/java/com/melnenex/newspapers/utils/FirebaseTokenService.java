/*
 * Inherits all message handling unchanged from the FirebaseMessagingService in this package.
 */
package com.melnenex.newspapers.utils;

public class FirebaseTokenService extends FirebaseMessagingService {

}
