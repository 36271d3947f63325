// Stands in for the payments service (recharge plans, orders for either gateway and their
// updates, subscription plans and their checks) and the legacy portal's recharge history and
// invoice pages. A paid order extends its purifier's validity and litres by the plan bought.
package stub.backend

import java.time.LocalDate
import java.time.LocalDateTime

internal fun StubBackend.payments() {
    on("GET", "/payments/plan/getRechargeDetails/{}") { r -> rechargeDetails(purifier(r.params[0])) }
    on("POST", "/controller/getRechargeDetails.php") { r -> rechargeDetails(purifier(r.form["purifierid"])) }
    on("POST", "/payments/orders/create") { r ->
        val order = order(r.need("deviceid"), r.need("rechargeid"), r.int("amount"), "RAZORPAY", "order_")
        mapOf("id" to order.id, "amount" to order.amount.toDouble(), "currency" to (r.text("currency") ?: "INR"),
            "receipt" to "rcpt_${orders.size}",
            "notes" to mapOf("installation_id" to purifier(order.purifierId).installationId))
    }
    on("POST", "/payments/orders/initiate/payment") { r ->
        val recharge = r.need("rechargeId")
        val price = Catalogue.recharges.firstOrNull { it.id == recharge }?.price
        val order = order(r.need("deviceCode"), recharge, price, "EASEBUZZ", "EB")
        answer(mapOf("data" to order.id, "status" to 1), "Payment initiated")
    }
    on("POST", "/payments/orders/update") { r ->
        // An update names its order (rzOrderId), or its transaction (the order's access key), else its purifier and recharge.
        val order = orders.firstOrNull { it.id == r.text("rzOrderId", "transactionKey") } ?: orders.lastOrNull {
            it.status == "CREATED" && it.rechargeId == r.text("rechargeid") && purifier(it.purifierId).installationId == r.int("installationid")
        } ?: reject(400, "unknown order ${r.text("rzOrderId", "transactionKey")}")
        if (order.status != "CREATED") reject(409, "order ${order.id} is already ${order.status}")
        val paid = r.text("status") == "SUCCESS" && (order.gateway == "EASEBUZZ" || !r.text("rzPaymentId").isNullOrEmpty())
        order.paymentId = r.text("rzPaymentId", "transactionKey").orEmpty()
        order.status = if (paid) "SUCCESS" else "FAILED"
        if (paid) pay(order)
        answer(order.status, if (paid) "Recharge successful" else "Payment failed: ${r.text("status")}", paid)
    }
    on("POST", "/payments/plan/getAllPlans") { r ->
        val p = purifier(r.need("purifier_id"))
        answer(Catalogue.plans.map { plan ->
            mapOf("id" to plan.id, "code" to plan.code, "name" to plan.name, "description" to "${plan.litres} litres a month",
                "rate" to plan.rate.toString(), "litres" to plan.litres.toString(), "monthlyRental" to plan.rate.toString(),
                "securityDeposit" to plan.deposit.toString(), "isActive" to (plan.id == p.plan), "isArchived" to false, "zcreated" to "",
                "zdeleted" to false, "zupdated" to "", "zcreator" to 0, "zupdater" to 0)
        }, r.text("event") ?: "plans")
    }
    on("POST", "/payments/plan/submitPlan") { r -> changePlan(r, false) }
    on("POST", "/payments/plan/submitPlanDowngrade") { r -> changePlan(r, true) }
    on("POST", "/payments/plan/checkForValidity") { r ->
        val p = purifier(r.need("purifier_id"))
        val valid = p.validUpto >= LocalDate.now()
        mapOf("success" to true, "status" to if (valid) "YES" else "NO",
            "message" to if (valid) "Plan valid until ${p.validUpto}" else "Plan expired on ${p.validUpto}")
    }
    on("POST", "/payments/plan/checkSync") { r ->
        val waiting = pending(purifier(r.need("purifier_id")).id).size
        mapOf("success" to true, "status" to if (waiting == 0) "YES" else "NO",
            "message" to if (waiting == 0) "Purifier in sync" else "$waiting update(s) waiting for a sync")
    }
    on("POST", "/controller/rechargeHistory.php") { r ->
        val p = purifier(r.form["purifierid"])
        mapOf("status" to "OK", "output" to orders.filter { it.purifierId == p.id && it.status == "SUCCESS" }.reversed().map { o ->
            val recharge = Catalogue.recharges.first { it.id == o.rechargeId }
            mapOf("id" to o.id, "transactionid" to o.paymentId, "orderid" to o.id, "paymentid" to o.paymentId, "status" to o.status,
                "rstatus" to "DONE", "amount" to o.amount.toString(), "timestamp" to stamp(o.created), "paymenttype" to o.gateway,
                "purifierid" to p.id, "custid" to p.owner, "rechargeid" to o.rechargeId, "liters" to recharge.liters.toString(),
                "valStart" to o.validFrom.toString(), "valEnd" to o.validTo.toString(), "invoicePdf" to o.invoice)
        })
    }
    on("POST", "/controller/resendInvoice.php") { r ->
        val p = purifier(r.form["purifierid"])
        val paid = orders.any { it.purifierId == p.id && it.status == "SUCCESS" && it.invoice == r.form["invoicePdf"] }
        if (!paid) return@on mapOf("status" to "Error")
        say("Email to ${customers.firstOrNull { it.userId == p.owner }?.email}: invoice ${r.form["invoicePdf"]}")
        mapOf("status" to "OK")
    }
}

private fun StubBackend.rechargeDetails(p: Purifier): Any {
    val expired = p.validUpto < LocalDate.now()
    return answer(mapOf(
        "mandatoryrecharges" to Catalogue.recharges.filter { !it.topUp }.map {
            mapOf("rechargeId" to it.id, "planName" to it.name, "price" to it.price, "totalPrice" to it.price + it.discount,
                "discount" to it.discount, "liters" to it.liters, "validity" to it.validity, "isUnlimited" to it.unlimited,
                "additionalDescription" to listOf("${it.validity} days validity"))
        },
        // Top-ups add litres to a running plan with a litre limit only.
        "topuprecharges" to Catalogue.recharges.filter { it.topUp && !expired && !p.unlimited }.map {
            mapOf("rechargeId" to it.id, "planName" to it.name, "price" to it.price, "liters" to it.liters, "validity" to it.validity)
        }))
}

private fun StubBackend.order(device: String, rechargeId: String, amount: Int?, gateway: String, prefix: String): Order {
    val p = purifier(device)
    val recharge = Catalogue.recharges.firstOrNull { it.id == rechargeId } ?: reject(400, "unknown recharge $rechargeId")
    if (amount != recharge.price) reject(400, "amount $amount does not match the price ${recharge.price} of $rechargeId")
    if (recharge.topUp && (p.unlimited || p.validUpto < LocalDate.now())) reject(400, "a top-up needs a running plan with a litre limit")
    return Order("$prefix${orders.size + 1}", p.id, recharge.id, amount, gateway).also { orders += it }
}

/** A paid recharge: validity runs on from the old end (or today once expired); unused litres lapse with an expired plan. */
private fun StubBackend.pay(order: Order) {
    val p = purifier(order.purifierId)
    val recharge = Catalogue.recharges.first { it.id == order.rechargeId }
    val today = LocalDate.now()
    order.validFrom = maxOf(p.validUpto, today)
    if (!recharge.topUp) {
        if (p.validUpto < today) p.consumable = p.consumed
        p.validUpto = order.validFrom!!.plusDays(recharge.validity.toLong())
        p.unlimited = recharge.unlimited
        p.recharge = recharge.id
        p.rechargedOn = LocalDateTime.now()
    }
    p.consumable += recharge.liters
    order.validTo = p.validUpto
    queueSync(p)
    say("${p.id} recharged with ${recharge.id}: valid until ${p.validUpto}, ${if (p.unlimited) "unlimited" else "${p.left} litres left"}")
}

private fun StubBackend.changePlan(r: Req, downgrade: Boolean): Any {
    val p = purifier(r.need("purifier_id"))
    val plan = Catalogue.plans.firstOrNull { it.id == r.int("plan_id") } ?: reject(400, "unknown plan ${r.text("plan_id")}")
    val current = Catalogue.plans.first { it.id == p.plan }
    if (downgrade != (plan.rate < current.rate) || plan == current) {
        return mapOf("success" to false, "status" to "REJECTED", "group" to current.code,
            "message" to "${plan.name} is not ${if (downgrade) "below" else "above"} ${current.name}")
    }
    p.plan = plan.id
    return mapOf("success" to true, "status" to "OK", "group" to plan.code, "message" to "Plan changed to ${plan.name}")
}
