// Stands in for the Freshchat SDK's MethodNotAllowedException (com.freshchat.consumer.sdk.exception).
package com.freshchat.consumer.sdk.exception

class MethodNotAllowedException(message: String) : Exception(message)
