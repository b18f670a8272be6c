// Stands in for Firebase Auth's exceptions (com.google.firebase.auth): the general one and the one for a bad e-mail, an unknown account or a wrong password.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(message: String) : FirebaseException(message)

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message)
