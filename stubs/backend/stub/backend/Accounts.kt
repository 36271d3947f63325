// Stands in for the customer-facing account services: OTP sign-in (with an SMS gateway that only
// writes to the log), sign-up, KYC, profiling, the customer's details, referral codes and leads,
// notification settings, banners, and the legacy portal's KYC and new-purifier request pages.
package stub.backend

import java.time.LocalDateTime
import java.util.UUID

internal fun StubBackend.accounts() {
    on("PUT", "/auth/auth/send_otp/v2/{}") { r ->
        val phone = phone(r.params[0])
        val code = "%04d".format(random.nextInt(10000))
        otps[phone] = code
        say("SMS to $phone: your code is $code")
        answer("", "OTP sent to $phone")
    }
    on("POST", "/auth/otp_login") { r ->
        val phone = phone(r.text("phno"))
        if (otps[phone] == null || otps[phone] != r.text("otp")) reject(403, "wrong OTP")
        otps.remove(phone)
        val known = customers.firstOrNull { it.phone == phone }
        mapOf("new_user" to (known == null), "redirect_flag" to (known?.flag ?: "SIGNUP"))
    }
    on("POST", "/auth/auth/signup") { r ->
        val phone = phone(r.text("phone"))
        if (customers.any { it.phone == phone }) reject(409, "$phone has already signed up")
        val name = listOfNotNull(r.need("firstname"), r.text("lastname")).joinToString(" ").trim()
        val email = r.text("email").orEmpty()
        if (email.isNotEmpty() && !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) reject(400, "invalid email $email")
        val customer = Customer((customers.maxOfOrNull { it.id } ?: 0) + 1, phone, name, email).also { customers += it }
        answer(customer.userId, "Welcome, $name")
    }
    on("GET", "/auth/auth/customer/details/{}") { r ->
        val c = customer(phone(r.params[0]))
        answer(mapOf("email" to c.email, "name" to c.name, "new_user_Id" to c.id, "phone" to c.phone, "user_id" to c.userId))
    }
    on("PUT", "/auth/auth/refresh") { r ->
        val c = customer(r.need("userId"))
        c.token = UUID.randomUUID().toString()
        answer(c.token, "Token refreshed")
    }
    on("POST", "/customer/customerDetails/kyc") { r ->
        val c = customer(r.need("customer_id"))
        val alternate = r.text("alternate_number").orEmpty()
        if (alternate.isNotEmpty()) c.alternateNumber = phone(alternate)
        r.text("name")?.takeIf { it.isNotBlank() }?.let { c.name = it }
        r.text("email")?.takeIf { it.isNotBlank() }?.let { c.email = it }
        if (c.flag == "KYC") c.flag = "PROFILING"
        answer(mapOf("customer_id" to c.id, "alternate_number" to c.alternateNumber), "KYC updated")
    }
    on("GET", "/customer/customerDetails/question") { answer(Catalogue.questions.map(::question)) }
    on("POST", "/customer/customerDetails/profiling") { r ->
        val c = customer(r.need("customer_id"))
        val given = r.json.getAsJsonArray("questions") ?: reject(400, "questions are required")
        for (item in given.map { it.asJsonObject }) {
            val id = item.get("question_id")?.asString
            val question = Catalogue.questions.firstOrNull { it.id == id } ?: reject(400, "unknown question $id")
            val response = item.get("response_text")?.asString.orEmpty()
            if (response.isBlank() || question.options.isNotEmpty() && response !in question.options) {
                reject(400, "invalid answer to $id: $response")
            }
            c.answers[question.id] = response
        }
        c.termsVersion = r.need("t_and_c_version")
        if (c.flag == "PROFILING") c.flag = "HOME"
        val now = iso(LocalDateTime.now())
        answer(mapOf("createdOn" to now, "customerId" to c.id, "email" to c.email, "id" to c.userId, "name" to c.name, "phone" to c.phone,
            "kycDetails" to mapOf("alternateNumber" to c.alternateNumber), "profileDetails" to profile(c),
            "termsAndConditions" to mapOf("createdOn" to now, "versionId" to c.termsVersion), "updatedOn" to now), "Profile saved")
    }
    on("GET", "/customer/customerDetails/{}") { r ->
        val c = customer(r.params[0])
        answer(mapOf("kyc_details" to mapOf("alternateNumber" to c.alternateNumber), "kyc_details_completed" to (c.flag != "KYC"),
            "profiling_details" to profile(c), "profiling_details_completed" to (c.flag == "HOME"), "redirect_flag" to c.flag))
    }
    on("GET", "/customer/referral/getCustReferralCode/{}") { r -> answer(customer(phone(r.params[0])).referralCode) }
    on("GET", "/customer/referral/banner") { answer("Refer a friend and earn ₹500 when their purifier is installed") }
    on("POST", "/customer/referral/lead") { r ->
        val referrer = customer(phone(r.text("phone")))
        val friend = phone(r.text("refereePhone"))
        if (r.text("referralCode") != referrer.referralCode) reject(400, "referral code ${r.text("referralCode")} is not ${referrer.phone}'s")
        when {
            friend == referrer.phone -> answer("", "You cannot refer yourself", false)
            leads.any { it.phone == friend } || customers.any { it.phone == friend } ->
                answer("", "$friend has already been referred", false)
            else -> {
                val lead = Lead(referrer.phone, r.need("refereeName"), friend, r.need("city"), r.text("referral_type").orEmpty())
                leads += lead
                answer(lead.status, "Thanks! We will reach ${lead.name} soon")
            }
        }
    }
    on("GET", "/customer/referral/referralList") { r ->
        val referrer = phone(r.query["phone"])
        val mine = leads.filter { it.referrer == referrer }
        val shown = mine.filter { r.query["status"].isNullOrEmpty() || it.status == r.query["status"] }
        mapOf("amount" to shown.sumOf { it.amount }.toDouble(), "count" to shown.size, "totalAmount" to mine.sumOf { it.amount },
            "totalReferrals" to mine.size,
            "referralDataWMList" to shown.map {
                mapOf("amount" to it.amount.toString(), "name" to it.name, "phone" to it.phone, "status" to it.status)
            })
    }
    on("GET", "/workforce/notification/permission") { r ->
        answer("Device notification permissions enabled : ${customer(r.query["customerId"]).notifications}")
    }
    on("GET", "/workforce/notification/popup") { r ->
        answer("Show notification popup : ${!customer(r.query["customerId"]).notifications}")
    }
    on("PUT", "/customer/installation/update/customerHavingPet/{}") { r ->
        val mine = purifiers.values.filter { it.owner == customer(phone(r.params[0])).userId }
        mine.forEach { it.petBenefits = 1 }
        answer("Pet benefits added to ${mine.size} purifier(s)")
    }
    on("GET", "/app/customerApp/appBanner") { r ->
        val banners = Catalogue.banners.mapIndexed { i, (heading, text, cta, colour, link) ->
            mapOf("id" to "B${i + 1}", "heading" to heading, "description" to text, "ctaButtonText" to cta, "ctaButtonURL" to link,
                "backgroundColor" to colour, "backgroundImageUrl" to "", "imageURL" to "", "bannerPosition" to i + 1, "isActive" to true,
                "startGrid" to "", "endGrid" to "", "bannerScreen" to r.query["position"])
        }
        when (r.query["position"]) {
            "HOME" -> answer(mapOf("banner1" to banners[0], "banner2" to banners[1], "banner3" to banners[2]))
            "REFERRAL" -> answer(mapOf("banner1" to banners[0] + ("moreDetails" to listOf(
                mapOf("heading" to "Share your code", "details" to "Send your referral code to a friend"),
                mapOf("heading" to "They subscribe", "details" to "Your friend's purifier is installed"),
                mapOf("heading" to "You earn", "details" to "₹500 is credited to you")))))
            else -> reject(400, "unknown banner position ${r.query["position"]}")
        }
    }
    // The legacy portal's eKYC pages and new-purifier requests.
    on("POST", "/controller/getEkycDetails.php") { r ->
        mapOf("status" to if (customer(r.form["custid"] ?: r.form["phno"]).flag == "KYC") "Error" else "OK")
    }
    on("POST", "/controller/updateEkycDetails.php") { r ->
        val c = customer(r.form["custid"] ?: r.form["phno"])
        r.form["alternate_number"]?.let { c.alternateNumber = phone(it) }
        if (c.flag == "KYC") c.flag = "PROFILING"
        mapOf("status" to "OK")
    }
    on("POST", "/controller/request.php") { r -> Res(200, "Request ${request(r.form)} received") }
    on("POST", "/controller/requestPrime.php") { r ->
        mapOf("result" to mapOf("status" to "OK", "message" to "Request ${request(r.form)} received"))
    }
}

private fun StubBackend.request(form: Map<String, String>): Int {
    if (form["name"].isNullOrBlank()) reject(400, "name is required")
    phone(form["phno"])
    requests += form
    return requests.size
}

private fun question(q: Question) = mapOf("id" to q.id, "isActive" to true, "questionText" to q.text, "type" to q.type,
    "options" to q.options.mapIndexed { i, text -> mapOf("id" to "${q.id}-${i + 1}", "optionText" to text, "selected" to false) })

private fun profile(c: Customer) = c.answers.map { (id, response) ->
    val q = Catalogue.questions.first { it.id == id }
    mapOf("questionId" to mapOf("id" to id, "isActive" to true, "questionText" to q.text, "type" to q.type, "createdOn" to "",
        "updatedOn" to "",
        "options" to q.options.mapIndexed { i, text -> mapOf("id" to "$id-${i + 1}", "option" to text, "active" to true) }),
        "responses" to mapOf("response" to response, "optionId" to q.options.indexOf(response).takeIf { it >= 0 }?.let { "$id-${it + 1}" }))
}
