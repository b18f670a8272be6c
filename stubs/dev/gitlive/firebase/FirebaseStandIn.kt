// Stands in for the Firebase project's data: loads the JSON seed into the in-memory Firestore and Auth stand-ins, and lets tests reset them and read what the app wrote.
package dev.gitlive.firebase

import dev.gitlive.firebase.auth.Account
import dev.gitlive.firebase.auth.AuthServer
import dev.gitlive.firebase.auth.FirebaseUser
import dev.gitlive.firebase.firestore.FirestoreServer
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.time.Instant

/**
 * The seed is one JSON object, read at first use from the file named by the system property
 * `bike.x.seed`, else from `stubs/seed/sample.json` (relative to the working directory):
 *
 *     {
 *       "auth": {
 *         "accounts": [ { "uid": "…", "email": "…", "password": "…", "displayName": "…", "emailVerified": true } ],
 *         "customTokens": { "<token>": "<uid>" },
 *         "signedIn": "<uid of the account signed in at start, optional>"
 *       },
 *       "firestore": {
 *         "<collection path, e.g. users or subscriptionPlans/p1/paymentConfigurations>": { "<document id>": { <fields> } }
 *       }
 *     }
 *
 * Field values are plain JSON (whole numbers are read as Long, others as Double), except three
 * one-key objects: `{"$timestamp": "2026-01-31T12:00:00Z"}` (an ISO-8601 instant) is a Timestamp,
 * `{"$geopoint": [52.0894, 5.11]}` (latitude, longitude) a GeoPoint, and `{"$ref": "pools/p1"}`
 * (a document path) a DocumentReference.
 */
object FirebaseStandIn {
    internal val firestore = FirestoreServer()
    internal val auth = AuthServer()

    init {
        loadSeed(File(System.getProperty("bike.x.seed") ?: "stubs/seed/sample.json").takeIf { it.exists() }?.readText() ?: "{}")
    }

    /** Replaces all documents and accounts by those of [json] (the form above) and forgets the recorded mails. */
    fun loadSeed(json: String) {
        val seed = Json.parseToJsonElement(json).jsonObject
        val seedAuth = seed["auth"]?.jsonObject
        reset()
        seedAuth?.get("accounts")?.jsonArray?.forEach { element ->
            val account = element.jsonObject
            fun text(key: String) = account[key]?.jsonPrimitive?.content
            auth.accounts += Account(text("uid")!!, text("email")!!, text("password")!!, text("displayName").orEmpty(), account["emailVerified"]?.jsonPrimitive?.boolean ?: false)
        }
        seedAuth?.get("customTokens")?.jsonObject?.forEach { (token, uid) -> auth.customTokens[token] = uid.jsonPrimitive.content }
        seedAuth?.get("signedIn")?.jsonPrimitive?.content?.let { auth.currentUser.value = FirebaseUser(auth.account(it)) }
        firestore.replaceAll(
            seed["firestore"]?.jsonObject.orEmpty().flatMap { (collection, documents) ->
                documents.jsonObject.map { (id, fields) ->
                    "${collection.trim('/')}/$id" to fields.jsonObject.mapValues { (_, value) -> value.toValue() }
                }
            }.toMap()
        )
    }

    /** Empties the store and the accounts, signs out and forgets the recorded mails. */
    fun reset() {
        firestore.replaceAll(emptyMap())
        auth.reset()
    }

    /** The stored fields of the document at [path], or null when there is none. */
    fun document(path: String): Map<String, Any?>? = firestore.documents[path.trim('/')]

    /** The documents of the collection at [path], by id. */
    fun collection(path: String): Map<String, Map<String, Any?>> =
        firestore.documents.filterKeys { it.substringBeforeLast('/') == path.trim('/') }.mapKeys { it.key.substringAfterLast('/') }

    fun account(email: String): Account? = auth.accountOf(email)

    /** The e-mail addresses a password reset mail was sent to, oldest first. */
    val passwordResets: List<String> get() = auth.passwordResets.toList()

    /** The e-mail addresses a verification mail was sent to, oldest first. */
    val verificationMails: List<String> get() = auth.verificationMails.toList()

    /** Marks the account's e-mail verified, as following the verification mail's link does. */
    fun markEmailVerified(email: String) {
        auth.change(account(email)!!.uid) { it.copy(emailVerified = true) }
    }

    private fun JsonElement.toValue(): Any? = when (this) {
        JsonNull -> null
        is JsonPrimitive -> if (isString) content else booleanOrNull ?: longOrNull ?: double
        is JsonArray -> map { it.toValue() }
        is JsonObject -> {
            val special = keys.singleOrNull()
            when (special) {
                "\$timestamp" -> Instant.parse(getValue(special).jsonPrimitive.content).let { Timestamp(it.epochSecond, it.nano) }
                "\$geopoint" -> getValue(special).jsonArray.let { GeoPoint(it[0].jsonPrimitive.double, it[1].jsonPrimitive.double) }
                "\$ref" -> Firebase.firestore.document(getValue(special).jsonPrimitive.content)
                else -> mapValues { (_, value) -> value.toValue() }
            }
        }
    }
}
