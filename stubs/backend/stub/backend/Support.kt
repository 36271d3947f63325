// Stands in for the help desk (tickets, their notes, visit slots, happy codes and feedback), the
// field-service scheduler (cities and free visit slots), the support contacts, the voice-call
// service that connects a customer with a technician, and the website's FAQ, terms and privacy
// pages that the app reads.
package stub.backend

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal fun StubBackend.support() {
    on("GET", "/workforce/company/fetchmetadata/service") {
        answer(mapOf("support_email_id" to "support@purifier.example", "support_phone_number" to (supportPhone ?: reject(500, "no support contacts set up"))))
    }
    on("GET", "/workforce/area/cities/all") {
        Catalogue.cities.mapIndexed { i, city -> mapOf("id" to i + 1, "code" to city.take(3).uppercase(), "description" to city) }
    }
    on("GET", "/workforce/bookslot/availableSlot") { r ->
        slots(purifier(r.query["deviceCode"]).city, r.query["days"]?.toIntOrNull() ?: 3)
    }
    on("GET", "/workforce/bookslot/zipcode/availableSlot") { r ->
        if (r.query["zipCode"]?.matches(Regex("\\d{6}")) != true) reject(400, "invalid zip code ${r.query["zipCode"]}")
        slots("zip ${r.query["zipCode"]}", 3)
    }
    on("GET", "/workforce/slot/availableSlotsForCustomer") { r -> slots(purifier(r.query["deviceCode"]).city, 3) }
    on("GET", "/workforce/workforce/getRelocationSlotsForApp") { workdays(5).map { it.toString() } }
    on("POST", "/freshdesk/crm/submitRequestFromApp") { r ->
        val p = purifier(r.need("purifierid", "deviceCode"))
        val type = r.need("issuetype", "issueType")
        val open = tickets.firstOrNull { it.purifierId == p.id && it.issueType == type && it.status == "Open" }
        mapOf("popup" to if (open == null) "NO" else "YES", "issue_type" to type, "ticket_id" to (open?.id ?: 0),
            "message" to if (open == null) "No open $type ticket" else "Ticket #${open.id} for $type is already open")
    }
    on("POST", "/freshdesk/crm/createFreshDeskTicketFromApp") { r ->
        val p = purifier(r.need("purifierid", "deviceCode"))
        val date = r.text("visitdate", "scheduledDate")?.takeIf { it.isNotBlank() }
        val slot = r.text("visitslot", "startTime")?.takeIf { it.isNotBlank() }
        if (date != null && slot != null && taken(p.city, date, slot)) reject(409, "the slot $date $slot is no longer free")
        val id = (tickets.maxOfOrNull { it.id } ?: 1000) + 1
        // What the customer wrote and chose, as the help desk reads it; a case the app closed itself is resolved.
        val details = listOf("comments", "note", "relocationtype", "zip", "address", "relocationcity")
            .mapNotNull { r.text(it)?.takeIf(String::isNotBlank) }
        val ticket = Ticket(id, p.id, r.need("issuetype", "issueType"), details.joinToString(" | "), date, slot)
        if (r.text("note").orEmpty().startsWith("[Closed by app]")) ticket.status = "Resolved"
        tickets += ticket
        answer(ticket.id, "Ticket #${ticket.id} raised" + (if (date != null) " for a visit on $date $slot" else ""))
    }
    on("POST", "/freshdesk/crm/viewTicketsForCustomer") { r ->
        val p = purifier(r.need("purifierid"))
        val days = r.query["days"]?.toLongOrNull()
        val year = r.query["year"]?.toIntOrNull()
        val choice = r.query["choice"].orEmpty()
        val listed = tickets.filter { t ->
            t.purifierId == p.id && (choice.isEmpty() || choice == "All" || t.status.equals(choice, true)) &&
                (days == null || t.created >= LocalDateTime.now().minusDays(days)) && (year == null || t.created.year == year)
        }.reversed()
        mapOf("total" to listed.size, "data" to listed.map { t ->
            val updated = iso(t.events.last().at)
            mapOf("id" to t.id, "ticket_id" to t.id, "issue_type" to t.issueType, "headers" to t.created.format(SHOWN),
                "message" to t.events.last().message, "purifier_id" to t.purifierId, "status" to t.status, "type" to "Service",
                "ticket_type" to t.issueType, "comments" to t.comments, "cf_dp_ops_job_status" to t.jobStatus, "cf_logistics_status" to "",
                "contact_id" to 0, "updated_at" to updated, "zcreated" to iso(t.created), "zcreator" to 0, "zdeleted" to false,
                "zupdated" to updated, "zupdater" to 0, "add_note" to (t.status == "Open"),
                "update_tech_visit_date" to reschedulable(t), "update_tech_visit_slot" to reschedulable(t))
        })
    }
    on("POST", "/freshdesk/crm/view/ticket") { r ->
        val t = ticket(r.int("ticket_id"))
        if (!t.purifierId.equals(r.text("purifier_id"), true)) reject(400, "ticket ${t.id} is not for ${r.text("purifier_id")}")
        val header = when (t.jobStatus) {
            "Assigned" -> "Technician assigned"
            "In-Progress" -> "Technician work in progress"
            "Completed" -> "Work completed"
            else -> null
        }
        t.events.reversed().mapIndexed { i, e ->
            mapOf("ticket_id" to t.id, "header" to (if (i == 0) header ?: e.header else e.header), "message" to e.message,
                "comments" to t.comments, "status" to t.status, "dp_ops_job_status" to t.jobStatus, "logistics_status" to "",
                "date" to e.at.toLocalDate().toString(), "time" to e.at.format(DateTimeFormatter.ofPattern("hh:mm a")), "dateTime" to iso(e.at),
                "technicianName" to t.technicianName, "technicianPhone" to t.technicianPhone, "refund_status" to "",
                "cf_unisntallation_status" to "", "cf_refund_status_updated_by_finance_team" to "", "add_note" to (t.status == "Open"),
                "update_tech_visit_date" to reschedulable(t), "update_tech_visit_slot" to reschedulable(t),
                "rate_experience" to (t.status != "Open" && t.feedback == null), "current_tech_visit_date" to t.visitDate.orEmpty(),
                "current_tech_visit_slot" to t.visitSlot.orEmpty())
        }
    }
    on("POST", "/freshdesk/crm/updateFreshDeskTicketNote") { r ->
        val t = ticket(r.int("ticket_id"))
        if (t.status != "Open") reject(400, "ticket ${t.id} is ${t.status}")
        t.events += Event("Note added", r.need("note"))
        Unit
    }
    on("POST", "/freshdesk/crm/updateFreshDeskTicket") { r ->
        val t = ticket(r.int("ticket_id"))
        val date = r.need("cf_technician_visit_date")
        val slot = r.need("cf_technician_visit_time_slot")
        if (!reschedulable(t)) reject(400, "ticket ${t.id} can no longer be rescheduled")
        if (LocalDate.parse(date) <= LocalDate.now()) reject(400, "pick a date after today")
        if (taken(purifier(t.purifierId).city, date, slot, t)) reject(409, "the slot $date $slot is no longer free")
        t.visitDate = date
        t.visitSlot = slot
        t.events += Event("Visit rescheduled", "The technician will visit on $date, $slot")
        Unit
    }
    on("POST", "/workforce/workforce/job/getHappyCode") { r ->
        val t = ticket(r.need("ticketid").toIntOrNull())
        val input = r.need("inputTds").toIntOrNull() ?: reject(400, "inputTds must be a number")
        val output = r.need("outputTds").toIntOrNull() ?: reject(400, "outputTds must be a number")
        with(purifier(t.purifierId)) { inputTds = input; outputTds = output }
        t.happyCode = t.happyCode ?: "%04d".format(random.nextInt(10000))
        t.events += Event("Water tested", "TDS before $input ppm, after $output ppm")
        answer(t.id, t.happyCode!!)
    }
    on("GET", "/freshdesk/crm/getFeedbackQuestions") { r ->
        ticket(r.query["ticketId"]?.toIntOrNull())
        answer(mapOf("questions" to Catalogue.feedback.map { (input, key, text, optional) ->
            mapOf("input" to input, "question_key" to key, "question_value" to text, "status" to "ENABLE", "tag" to key,
                "optional" to optional.toBoolean())
        }))
    }
    on("POST", "/freshdesk/crm/submitRatings") { r ->
        val t = ticket(r.int("ticket_id"))
        if (t.status == "Open" || t.feedback != null) return@on answer(t.id, "Ticket #${t.id} takes no feedback now", false)
        val answers = r.json.getAsJsonArray("answers")?.map { it.asJsonObject }
            ?.associate { it.get("question_key").asString to it.get("answer_value").asString } ?: reject(400, "answers are required")
        Catalogue.feedback.firstOrNull { it[3] == "false" && answers[it[1]].isNullOrBlank() }?.let { reject(400, "${it[1]} is required") }
        t.feedback = answers
        t.events += Event("Feedback received", "Thank you for rating the visit")
        answer(t.id, "Thanks for your feedback")
    }
    on("GET", "/v1/") { r ->
        val caller = phone(r.query["caller"]?.takeLast(10))
        val receiver = r.query["receiver"]?.filter { it.isDigit() }?.takeIf { it.length >= 10 }
            ?: reject(400, "invalid receiver ${r.query["receiver"]}")
        if (r.query["api_key"].isNullOrEmpty()) reject(401, "api_key is required")
        say("Voice call (${r.query["method"]}): $caller -> $receiver")
        mapOf("status" to "OK", "message" to "Calling $caller, then $receiver")
    }
    on("GET", "/water_purifier_faq") {
        page("Frequently asked questions", Catalogue.faq.joinToString("") { (q, a) -> "<h3 class=\"faq-question\">$q</h3><p>$a</p>" })
    }
    on("GET", "/terms-of-use") {
        page("Terms of use", "<p>The purifier stays the property of the service and is rented by subscription.</p>" +
            "<p>Recharges are prepaid and extend the validity and litres of the purifier they are bought for.</p>")
    }
    on("GET", "/privacypolicy") {
        page("Privacy policy", "<p>We keep your name, phone number, email and address to run your subscription.</p>" +
            "<p>We do not sell your data; you can ask us to delete it at any time.</p>")
    }
}

private val SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a")

private fun reschedulable(t: Ticket) = t.status == "Open" && t.jobStatus in listOf("Pending", "Assigned")

private fun workdays(count: Int) =
    generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }.filter { it.dayOfWeek != DayOfWeek.SUNDAY }.take(count).toList()

/** A slot as the app shows it, "09AM - 11AM". */
private fun label(slot: Pair<Int, Int>) =
    listOf(slot.first, slot.second).joinToString(" - ") { "%02d%s".format((it + 11) % 12 + 1, if (it < 12) "AM" else "PM") }

/** A slot given as its start time ("09:00:00") or as shown ("09AM - 11AM"), as shown. */
private fun shown(slot: String?) = Catalogue.slots.firstOrNull { "%02d:00:00".format(it.first) == slot }?.let(::label) ?: slot

/** One visit per city, date and slot: a slot held by an open ticket is not free. */
private fun StubBackend.taken(city: String, date: String, slot: String, except: Ticket? = null) = tickets.any {
    it !== except && it.status == "Open" && it.visitDate == date && shown(it.visitSlot) == shown(slot) &&
        purifier(it.purifierId).city == city
}

private fun StubBackend.slots(city: String, days: Int) = answer(workdays(days).map { day ->
    mapOf("date" to day.toString(), "data" to Catalogue.slots.filter { !taken(city, day.toString(), label(it)) }.map { (start, end) ->
        mapOf("date" to day.toString(), "day" to day.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() },
            "startTime" to "%02d:00:00".format(start), "endTime" to "%02d:00:00".format(end), "virtualGroup" to city)
    })
}, "Free slots in $city")

/** A page with the header, footer, copyright and clearfix blocks the app strips before showing it. */
private fun page(title: String, content: String) = Res(200, """<!DOCTYPE html><html><head><title>$title</title></head><body>
<div class="row justify-content-between"><a href="/">Home</a></div><div class="clearfix"></div>
<main><h1>$title</h1>$content</main>
<div class="footer-bottom">Contact: support@purifier.example</div><div class="copyright">All rights reserved.</div>
</body></html>""", "text/html; charset=utf-8")
