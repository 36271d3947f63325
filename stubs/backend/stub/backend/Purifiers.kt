// Stands in for the device services (linking, status, plan and litres, alerts, health, water
// reports, the command queue and sync, litre donations, reward tasks), the legacy portal's device
// pages, and the purifier's own access point at 192.168.45.1 that sets up its Wi-Fi.
package stub.backend

import java.time.LocalDate
import java.time.LocalDateTime

internal fun StubBackend.purifierRoutes() {
    on("POST", "/controller/checkpid.php") { r ->
        val c = customers.firstOrNull { it.userId == r.form["custid"] }
        val p = purifiers[r.form["purifierid"]?.uppercase()]
        when {
            c == null -> mapOf("status" to "ERROR", "message" to "unknown customer ${r.form["custid"]}")
            p == null || p.owner != null && p.owner != c.userId -> mapOf("status" to "OK", "output" to mapOf("present" to "NO"))
            else -> {
                if (p.owner == null) say("${p.id} linked to ${c.userId}")
                p.owner = c.userId
                // A referred friend's purifier is installed: the referral has succeeded.
                leads.filter { it.phone == c.phone }.forEach { it.status = "SUCCESSFUL" }
                mapOf("status" to "OK", "output" to mapOf("present" to "YES", "referralcode" to c.referralCode, "city" to p.city,
                    "connectivity" to p.connectivity, "botid" to p.botId))
            }
        }
    }
    on("POST", "/controller/getPurifierList.php") { r ->
        val mine = purifiers.values.filter { it.owner != null && it.owner == r.form["custid"] }
        mapOf("result" to mapOf("status" to if (mine.isEmpty()) "EMPTY" else "OK", "message" to "${mine.size} purifier(s)",
            "data" to mine.map { mapOf("purifierid" to it.id) }))
    }
    on("POST", "/controller/getdetailsBLE.php") { r ->
        val p = purifiers[r.form["purifierid"]?.uppercase()]
        if (p?.owner == null) return@on mapOf("status" to "UNINSTALLED", "pc" to "0", "cmdsPending" to 0, "cmds" to emptyList<Any>())
        val pending = pending(p.id)
        val expired = p.validUpto < LocalDate.now()
        mapOf("status" to "OK", "pc" to "0", "cmdsPending" to pending.size,
            "cmds" to pending.map { mapOf("cmd" to it.command, "cmdid" to it.sequenceNo.toString(), "id" to it.sequenceNo) },
            "output" to mapOf("balance" to if (p.unlimited) 0 else p.left, "botver" to "1.4", "color" to "",
                "current" to p.consumed.toString(), "flowlimit" to p.consumable.toString(), "lastsync" to stamp(p.lastSync),
                "devicecondition" to if (p.healthOk) "OK" else "SERVICE_DUE", "owner" to customer(p.owner).name,
                "popupimage" to "", "popuplink" to p.notice?.get(2).orEmpty(), "popuplinktext" to p.notice?.get(1).orEmpty(),
                "popuptext" to p.notice?.get(0).orEmpty(), "showpopup" to if (p.notice != null) 1 else 0,
                "showbookservice" to if (serviceDue(p)) 1 else 0, "showtopup" to if (expired || p.unlimited) 0 else 1,
                "showrecharge" to if (alert(p) == "NONE") 0 else 1,
                "status" to if (expired) "EXPIRED" else "ACTIVE", "validity" to p.validUpto.toString(), "message" to "",
                "choiceimage" to "", "choicetext" to "", "surveylink" to "", "surveyText" to "", "surveyButtonText" to "", "surveyno" to "",
                "isunltd" to p.unlimited, "showRechargePage" to true))
    }
    on("GET", "/app/customerApp/purifierHealth/{}") { r -> answer(mapOf("is_health_ok" to purifier(r.params[0]).healthOk)) }
    on("GET", "/app/customerApp/appAlert/{}") { r -> answer(mapOf("alert" to alert(purifier(r.params[0])))) }
    on("GET", "/sponsor/device/details/v2/app") { r -> answer(details(purifier(r.query["deviceCode"]), true)) }
    on("GET", "/sponsor/device/details/app") { r -> answer(details(purifier(r.query["deviceCode"]), false)) }
    on("GET", "/app/customer/lastSyncDatetime") { r -> answer(iso(purifier(r.query["purifierId"]).lastSync), "Last synced") }
    on("GET", "/workforce/device/isServiceDue/{}") { r -> answer(serviceDue(purifier(r.params[0]))) }
    on("GET", "/workforce/customisation/waterTestReport/{}") { r ->
        val p = purifier(r.params[0])
        fun tds(value: Int) = if (value <= 150) "Good" else if (value <= 300) "Fair" else "Poor"
        fun parameter(name: String, unit: String, input: Number, output: Number, inRating: String, outRating: String) =
            mapOf("parameter" to name, "input_value" to input.toString(), "output_value" to output.toString(), "input_rating" to inRating,
                "output_rating" to outRating, "parameter_details" to mapOf("title" to name, "unit" to unit, "question_answer" to listOf(
                    mapOf("question" to "What is $name?", "answer" to "$name is measured in $unit before and after purification."))))
        answer(mapOf("installation_id" to p.installationId.toString(), "address" to p.city, "test_date" to iso(p.installedOn.atTime(10, 0)),
            "test_parameters" to listOf(parameter("TDS", "ppm", p.inputTds, p.outputTds, tds(p.inputTds), tds(p.outputTds)),
                parameter("pH", "pH", 8.6, 7.2, "Fair", "Good"))))
    }
    on("POST", "/sponsor/device/life/conn-check") { r ->
        val bot = r.need("botId").replace(":", "")
        val p = purifiers.values.firstOrNull { it.botId.equals(bot, ignoreCase = true) } ?: reject(400, "unknown bot $bot")
        answer(p.id, if (p.online) "Purifier connected" else "Purifier not connected", p.online)
    }
    on("POST", "/sponsor/device/life/sync") { r ->
        val p = purifier(r.need("deviceCode"))
        when {
            r.text("customerAppSync") != null && !p.online -> answer("", "Purifier not connected", false)
            r.text("customerAppSync") != null -> answer("", "Data refreshed").also { p.lastSync = LocalDateTime.now() }
            else -> {
                r.int("current")?.takeIf { it >= 0 }?.let { p.consumed = it }
                p.lastSync = LocalDateTime.now()
                answer("Synced", "Purifier data saved")
            }
        }
    }
    on("GET", "/sponsor/device/command") { r ->
        val p = purifier(r.query["deviceCode"])
        val listed = if (r.query["onlyPending"] == "true") pending(p.id) else commands.filter { it.deviceCode == p.id }
        answer(listed.map {
            mapOf("command" to it.command, "deviceCode" to it.deviceCode, "sequenceNo" to it.sequenceNo, "status" to it.status)
        })
    }
    on("PUT", "/sponsor/device/command") { r ->
        val p = purifier(r.need("deviceCode"))
        val done = r.json.getAsJsonArray("sequenceNos")?.map { it.asInt } ?: reject(400, "sequenceNos are required")
        val marked = pending(p.id).filter { it.sequenceNo in done }
        marked.forEach { it.status = "DONE" }
        answer("${marked.size} command(s) done")
    }
    on("POST", "/sponsor/device/benefits/transfer") { r ->
        val liters = r.int("liters")?.takeIf { it > 0 } ?: reject(400, "liters must be positive")
        val from = purifier(r.need("sourceDeviceCode"))
        val to = purifier(r.need("targetDeviceCode"))
        when {
            from == to -> reject(400, "cannot donate to the same purifier")
            from.unlimited -> answer("", "Unlimited plans cannot donate litres", false)
            liters > from.left -> answer("", "You have only ${maxOf(from.left, 0)} litres to donate", false)
            else -> {
                from.consumable -= liters
                to.consumable += liters
                queueSync(from)
                queueSync(to)
                answer("Donated $liters litres to ${to.id}", "Thank you for donating $liters litres")
            }
        }
    }
    on("GET", "/customer/installation/all") { r ->
        val listed = purifiers.values.filter { if (r.query["type"] == "DON") it.donee else it.owner != null }
        answer(listed.map { p ->
            val c = customers.firstOrNull { it.userId == p.owner }
            mapOf("id" to p.installationId, "active" to true, "addressId" to p.installationId,
                "device" to mapOf("deviceCode" to p.id, "id" to p.installationId),
                "customer" to mapOf("id" to (c?.id ?: 0), "firstname" to (c?.name ?: "Community purifier"),
                    "lastname" to (if (c == null) p.city else ""), "email" to c?.email.orEmpty(), "phone" to c?.phone.orEmpty()))
        })
    }
    on("GET", "/customer/reward/tasks/{}") { r ->
        val p = purifier(r.params[0])
        answer(Catalogue.tasks.map { task ->
            val (id, title, reward, button, code) = task
            mapOf("id" to id.toInt(), "title" to title, "reward" to reward, "content" to "$title and earn $reward", "imageURL" to "",
                "status" to (p.tasks[id.toInt()] ?: "NEW"), "actionButtons" to listOf(mapOf("id" to id.toInt(), "code" to code,
                    "text" to button, "description" to title, "url" to task[5], "mediaURL" to "")))
        })
    }
    on("POST", "/customer/reward/task/addImage/{}/{}") { r ->
        val p = purifier(r.params[0])
        val task = Catalogue.tasks.firstOrNull { it[0] == r.params[1] }?.get(0)?.toInt() ?: reject(400, "unknown task ${r.params[1]}")
        if (!r.body.contains("filename=")) reject(400, "a screenshot is required")
        p.tasks[task] = "IN_REVIEW"
        answer("Screenshot received; we will review it soon")
    }
    on("POST", "/customer/reward/task/addImage/") { r ->
        if (!r.body.contains("filename=")) reject(400, "a file is required")
        say("Received an upload of ${r.body.length} bytes")
    }
    on("POST", "/controller/sync1.php") { r ->
        r.form["purifierid"]?.let { purifier(it).lastSync = LocalDateTime.now() }
        mapOf("status" to "OK", "output" to emptyMap<String, String>())
    }
    // The purifier's access point, answering for the purifier named by accessPoint.
    on("GET", "/getValidity") {
        val p = purifier(accessPoint)
        mapOf("dispensed" to p.consumed, "flowLimit" to p.consumable, "validity" to daysTo(p.validUpto))
    }
    on("POST", "/setupWifi") { r ->
        val p = purifier(accessPoint)
        val ssid = r.form["ssid"]?.takeIf { it.isNotBlank() } ?: reject(400, "ssid is required")
        val pass = r.form["pass"].orEmpty()
        p.lastNetwork = ssid
        p.wifiPassword = pass
        p.online = ssid in Catalogue.networks && pass.length >= 8
        Res(200, if (p.online) "OK: connected to $ssid" else "FAILED: cannot join $ssid")
    }
    on("GET", "/restart") { Res(200, "Restarting ${purifier(accessPoint).id}") }
    on("GET", "/retrieveWifi") { Catalogue.networks }
}

internal fun StubBackend.pending(id: String) = commands.filter { it.deviceCode == id && it.status == "PENDING" }

/** A Bluetooth purifier learns a new plan or balance only when the app syncs these commands to it. */
internal fun StubBackend.queueSync(p: Purifier) {
    if (p.connectivity != "BLE") return
    for (command in listOf("SET_VALIDITY:${p.validUpto}", "SET_LIMIT:${p.consumable}")) {
        commands += Command(p.id, commands.count { it.deviceCode == p.id } + 1, command)
    }
}

internal fun serviceDue(p: Purifier) = p.lastServiced.plusDays(90) <= LocalDate.now()

internal fun alert(p: Purifier) = when {
    p.validUpto < LocalDate.now() -> "VALIDITY_EXPIRED"
    !p.unlimited && p.left <= 0 -> "LITERS_EXHAUSTED"
    daysTo(p.validUpto) <= 7 -> "VALIDITY"
    !p.unlimited && p.left * 10 <= p.consumable -> "LITERS"
    else -> "NONE"
}

private fun StubBackend.details(p: Purifier, plan: Boolean): Map<String, Any?> {
    val body = mapOf("botId" to p.botId, "connectivity" to p.connectivity, "consumableLiters" to p.consumable, "consumedLiters" to p.consumed,
        "deviceCode" to p.id, "id" to p.installationId, "inputTds" to p.inputTds, "outputTds" to p.outputTds, "latitude" to "", "longitude" to "",
        "installedOn" to p.installedOn.toString(), "lastServicedOn" to p.lastServiced.toString(), "petBenefits" to p.petBenefits,
        "status" to if (p.owner == null) "UNASSIGNED" else "INSTALLED", "validUpto" to p.validUpto.toString(),
        "syncConsumableLiters" to p.consumable, "syncValidUpto" to p.validUpto.toString())
    // The plan details leave out an unknown network (the app tells "null"); the plain details send it empty.
    if (!plan) return body + ("lastNetwork" to p.lastNetwork.orEmpty())
    val recharge = Catalogue.recharges.first { it.id == p.recharge }
    return body + mapOf("lastNetwork" to p.lastNetwork, "lastSyncDateTime" to iso(p.lastSync), "installationId" to p.installationId.toString(),
        "paymentGateway" to p.gateway, "plan" to Catalogue.plans.first { it.id == p.plan }.name, "customerSyncDone" to pending(p.id).isEmpty(),
        "depositAmount" to 1000, "depositStatus" to "PAID",
        // discount: what the litres drunk saved against canned water, at one rupee a litre.
        "lastPlanDetails" to mapOf("discount" to p.consumed, "liters" to recharge.liters, "isUnlimited" to p.unlimited,
            "planDescription" to listOf(recharge.name, "${recharge.validity} days"), "rechargeDate" to iso(p.rechargedOn),
            "validity" to recharge.validity, "validityExpireOn" to daysTo(p.validUpto), "validityTotalDays" to recharge.validity))
}
