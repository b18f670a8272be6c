package bike.x

/** Builds a test's own seed: the GOINGEASY_LOCK plan and pool, and the users, spots, bikes and locks a test adds. */
class TestWorld {
    private val collections = linkedMapOf<String, MutableMap<String, String>>()

    fun doc(path: String, fields: String, active: Boolean = true) {
        collections.getOrPut(path.substringBeforeLast('/')) { linkedMapOf() }[path.substringAfterLast('/')] =
            """{ $fields, "active": $active, "creationTimestamp": ${ts(DAY)}, "activationTimestamp": ${ts(DAY)}, "updatedTimestamp": ${ts(DAY)} }"""
    }

    fun user(uid: String = UID, email: String = EMAIL, phone: String = "0612345678") =
        doc("users/$uid", """"email": "$email", "phoneNumber": "$phone", "type": "regular", "merchants": ["goingeasylock"]""")

    /** A direct-payment subscription of [uid] to the plan, with the payment state [payment]. */
    fun subscription(uid: String = UID, payment: String = "valid") =
        doc("subscriptions/sub-$uid", """"user": ${ref("users/$uid")}, "client": "bike.x.goingeasylock", "subscriptionPlan": ${ref("subscriptionPlans/goingeasylock")}, "payment": "$payment", "cancelled": false""")

    fun spot(id: String, latitude: Double, longitude: Double, radius: Int = 50) = doc(
        "parkingSpots/$id",
        """"name": "Spot $id", "address": "Street $id 1, Utrecht", "description": "Spot $id", "location": {"arrivalRadius": $radius, "geopoint": {"${'$'}geopoint": [$latitude, $longitude]}}, "pool": ${ref("pools/utrecht")}, "backToOne": false""",
    )

    /** Bike [number] parked at [spotId] (none: riding), with its lock and e-key. */
    fun bike(number: String, spotId: String?, status: String = "available") {
        doc("bikes/$number", """"name": "Bike $number", "type": "standard", "status": "$status", "parkingSpot": ${spotId?.let { ref("parkingSpots/$it") } ?: "null"}, "pool": ${ref("pools/utrecht")}, "lock": ${ref("locks/lock$number")}""")
        doc("locks/lock$number", """"deviceId": "DEV$number"""")
        val hex = { i: Int -> "%040X".format(number.toLong() * 1000 + i) }
        doc("keys/key$number", """"lockID": "lock$number", "publicKey": "${hex(1)}-${hex(2)}-${hex(3)}", "passKeys": [${(10..19).joinToString { "\"${hex(it)}\"" }}], "passKeysVersion": 1""")
    }

    /** Journey [id] of the user on bike [number] (riding: no parkingSpot) from spot [spotId] at [lat], [lon], begun [minutesAgo] min ago, with [statuses] as its status updates. */
    fun journey(id: String, number: String, spotId: String, lat: Double, lon: Double, minutesAgo: Long = 40, statuses: List<String> = listOf("Active")) {
        val start = ts(java.time.Instant.now().minusSeconds(minutesAgo * 60).toString())
        val at = """{"${'$'}geopoint": [$lat, $lon]}"""
        bike(number, null, "inUse")
        collections.getOrPut("journeys") { linkedMapOf() }[id] =
            """{ "bike": ${ref("bikes/$number")}, "subscription": ${ref("subscriptions/sub-$UID")}, "user": ${ref("users/$UID")}, "startingLocation": $at, "statusUpdates": [${statuses.joinToString { """{"location": $at, "status": "$it", "timestampLocal": $start}""" }}], "startTime": $start, "startParkingSpot": ${ref("parkingSpots/$spotId")}, "active": true, "creationTimestamp": $start, "activationTimestamp": $start, "updatedTimestamp": $start }"""
    }

    /** A finished journey [id] of the user on its subscription, begun and last updated at [instant]. */
    fun pastJourney(id: String, instant: String) {
        collections.getOrPut("journeys") { linkedMapOf() }[id] =
            """{ "bike": ${ref("bikes/1234")}, "subscription": ${ref("subscriptions/sub-$UID")}, "user": ${ref("users/$UID")}, "active": false, "creationTimestamp": ${ts(instant)}, "activationTimestamp": ${ts(instant)}, "updatedTimestamp": ${ts(instant)} }"""
    }

    fun toJson(): String = collections.entries.joinToString(", ", "{", "}") { (path, docs) ->
        docs.entries.joinToString(", ", "\"$path\": {", "}") { (id, fields) -> "\"$id\": $fields" }
    }

    companion object {
        const val UID = "rider1"
        const val EMAIL = "rider@bikeservice.example"
        const val PASSWORD = "Welcome123"
        const val DAY = "2026-12-01T09:00:00Z"

        fun ts(instant: String) = """{"${'$'}timestamp": "$instant"}"""
        fun ref(path: String) = """{"${'$'}ref": "$path"}"""
        fun account(uid: String = UID, email: String = EMAIL, verified: Boolean = true) =
            """{"uid": "$uid", "email": "$email", "password": "$PASSWORD", "displayName": "Robin Rider", "emailVerified": $verified}"""

        /** The plan of this variant with its pool and fees; [block] adds the rest. */
        fun world(block: TestWorld.() -> Unit = {}) = TestWorld().apply {
            doc("pools/utrecht", """"name": "Utrecht"""")
            doc(
                "subscriptionPlans/goingeasylock",
                """"name": "GoingEasy Lock", "type": "goingeasylock", "merchant": "goingeasylock", "reservationLifetime": 900, "bikeTypes": ["standard"], "pools": [${ref("pools/utrecht")}], "viewOnly": false""",
            )
            doc(
                "subscriptionPlans/goingeasylock/paymentConfigurations/default",
                """"paymentPeriod": "none", "periodFee": 0.0, "currency": "EUR", "paymentData": {"standard": {"dayFee": 10.0, "payment": "direct", "resetDayFee": true, "startFee": 1.0, "startInterval": 1800, "unitFee": 0.5, "unitInterval": 1800}}""",
            )
            block()
        }
    }
}

