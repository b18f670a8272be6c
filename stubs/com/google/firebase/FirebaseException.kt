// Stands in for the Firebase Android SDK's base exception (com.google.firebase.FirebaseException).
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
