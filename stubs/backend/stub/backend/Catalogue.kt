// Stands in for the servers' records and fixed data: the records the stub keeps (customers,
// installed purifiers, tickets, referral leads, purifier commands, orders) and the catalogues
// (installed purifiers a customer can link, recharge and subscription plans, cities, questions,
// banners, reward tasks, Wi-Fi networks near the purifier and the support pages' text).
package stub.backend

import java.time.LocalDate
import java.time.LocalDateTime

class Customer(val id: Int, val phone: String, var name: String, var email: String) {
    val userId = "CU%05d".format(id)
    val referralCode = "REF$id${phone.takeLast(4)}"
    /** Where the app sends the customer next: KYC, then PROFILING, then HOME. */
    var flag = "KYC"
    var alternateNumber = ""
    /** Profiling answers by question id. */
    val answers = linkedMapOf<String, String>()
    var termsVersion: String? = null
    var notifications = false
    var token: String? = null
}

class Purifier(
    val id: String,
    val botId: String,
    val connectivity: String,
    val city: String,
    val installationId: Int,
    var validUpto: LocalDate,
    var consumable: Int,
    var consumed: Int,
    var recharge: String,
    var unlimited: Boolean = false,
    var donee: Boolean = false,
    /** The payment gateway its plan details name: RAZORPAY or EASEBUZZ. */
    val gateway: String = "RAZORPAY"
) {
    /** The linked customer's userId. */
    var owner: String? = null
    /** The subscription plan (Catalogue.plans). */
    var plan = 1
    var rechargedOn: LocalDateTime = LocalDateTime.now().minusDays(10)
    var lastSync: LocalDateTime = LocalDateTime.now().minusHours(5)
    var lastNetwork: String? = if (connectivity == "WIFI") "HomeNet" else null
    var wifiPassword: String? = null
    var online = connectivity == "WIFI"
    var healthOk = true
    val installedOn: LocalDate = LocalDate.now().minusMonths(8)
    var lastServiced: LocalDate = LocalDate.now().minusDays(40)
    var inputTds = 420
    var outputTds = 60
    var petBenefits = 0
    /** A notice the app pops up once: its text, its button ("Read More" or "Update Now") and the button's link. */
    var notice: List<String>? = null
    /** Reward task statuses by task id. */
    val tasks = mutableMapOf<Int, String>()
    val left: Int get() = consumable - consumed
}

class Event(val header: String, val message: String, val at: LocalDateTime = LocalDateTime.now())

class Ticket(val id: Int, val purifierId: String, val issueType: String, val comments: String,
             var visitDate: String?, var visitSlot: String?) {
    val created: LocalDateTime = LocalDateTime.now()
    /** Open, Resolved or Closed. */
    var status = "Open"
    /** The field job: Pending, Assigned, In-Progress or Completed. */
    var jobStatus = "Pending"
    var technicianName = ""
    var technicianPhone = ""
    val events = mutableListOf(Event("Ticket raised", "We have received your request: $issueType"))
    var happyCode: String? = null
    var feedback: Map<String, String>? = null
}

class Lead(val referrer: String, val name: String, val phone: String, val city: String, val type: String) {
    /** REGISTERED, then SUCCESSFUL once the friend's purifier is installed. */
    var status = "REGISTERED"
    val amount: Int get() = if (status == "SUCCESSFUL") 500 else 0
}

class Command(val deviceCode: String, val sequenceNo: Int, val command: String) {
    var status = "PENDING"
}

class Order(val id: String, val purifierId: String, val rechargeId: String, val amount: Int, val gateway: String) {
    /** CREATED, then SUCCESS or FAILED. */
    var status = "CREATED"
    var paymentId = ""
    val created: LocalDateTime = LocalDateTime.now()
    var validFrom: LocalDate? = null
    var validTo: LocalDate? = null
    val invoice: String get() = "INV-$id.pdf"
}

class Recharge(val id: String, val name: String, val price: Int, val discount: Int, val liters: Int, val validity: Int,
               val unlimited: Boolean = false, val topUp: Boolean = false)

class Plan(val id: Int, val code: String, val name: String, val rate: Int, val litres: Int, val deposit: Int)

class Question(val id: String, val type: String, val text: String, val options: List<String> = emptyList())

object Catalogue {
    /** The installed purifiers, none linked yet; dates count from today. */
    fun purifiers(): List<Purifier> {
        val today = LocalDate.now()
        return listOf(
            Purifier("PRM000001", "A1B2C3D4E501", "BLE", "Bengaluru", 5001, today.plusDays(20), 300, 120, "R30"),
            Purifier("PRM000002", "WF0000000002", "WIFI", "Pune", 5002, today.plusDays(4), 300, 150, "R30", gateway = "EASEBUZZ"),
            Purifier("PRM000003", "A1B2C3D4E503", "BLE", "Chennai", 5003, today.minusDays(3), 300, 200, "R30"),
            Purifier("PRM000004", "WF0000000004", "WIFI", "Hyderabad", 5004, today.plusDays(15), 300, 275, "R30"),
            Purifier("PRM000005", "A1B2C3D4E505", "BLE", "Mumbai", 5005, today.plusDays(12), 300, 300, "R30"),
            Purifier("PRM000006", "WF0000000006", "WIFI", "Bengaluru", 5006, today.plusDays(60), 0, 0, "RU30",
                unlimited = true, donee = true)
        )
    }

    val recharges = listOf(
        Recharge("R30", "Monthly 300", 399, 50, 300, 30),
        Recharge("R90", "Quarterly 900", 1099, 200, 900, 90),
        Recharge("R180", "Half-yearly 1800", 1999, 500, 1800, 180),
        Recharge("RU30", "Unlimited monthly", 599, 100, 0, 30, unlimited = true),
        Recharge("T50", "Top-up 50", 59, 0, 50, 0, topUp = true),
        Recharge("T100", "Top-up 100", 99, 0, 100, 0, topUp = true)
    )

    val plans = listOf(
        Plan(1, "BASIC", "Basic", 399, 300, 1000),
        Plan(2, "FAMILY", "Family", 599, 600, 1000),
        Plan(3, "LARGE", "Large family", 899, 1000, 1500)
    )

    val cities = listOf("Bengaluru", "Chennai", "Delhi", "Hyderabad", "Mumbai", "Pune")

    val questions = listOf(
        Question("Q1", "SELECT", "How many people live in your home?", listOf("1-2", "3-4", "5 or more")),
        Question("Q2", "SELECT", "Where did your drinking water come from before?", listOf("Cans", "Boiled tap water", "Another purifier")),
        Question("Q3", "DATE", "When is your birthday?"),
        Question("Q4", "TEXT", "What do you do for a living?")
    )

    /** Feedback questions: input, key, text, optional. */
    val feedback = listOf(
        listOf("RATING", "rating", "How would you rate the visit?", "false"),
        listOf("BUTTON", "resolved", "Was your issue resolved?", "false"),
        listOf("TEXT", "comments", "Anything else to tell us?", "true")
    )

    /** Daily service slots: start and end hour. */
    val slots = listOf(9 to 11, 11 to 13, 14 to 16, 16 to 18)

    /** Reward tasks: id, title, reward, button text, button code, button link. */
    val tasks = listOf(
        listOf("1", "Rate the app", "50 coins", "Rate now", "PLAY_STORE", "https://www.example.com/rate"),
        listOf("2", "Share your savings", "100 coins", "Share", "WHATSAPP", "https://www.example.com/savings"),
        listOf("3", "Post a video review", "200 coins", "Upload", "YOUTUBE", "https://www.example.com/reviews")
    )

    /** Banners: heading, text, button text, background colour, button link. */
    val banners = listOf(
        listOf("Refer and earn", "Earn ₹500 for every friend who subscribes", "Refer now", "#E8F1FF", "https://www.example.com/refer"),
        listOf("Book a free service", "Keep your water pure with a check-up every 90 days", "Book now", "#E9F9EE",
            "https://www.example.com/service"),
        listOf("Go unlimited", "Unlimited litres from ₹599 a month", "Recharge", "#FFF4E5", "https://www.example.com/unlimited")
    )

    val networks = listOf("HomeNet", "HomeNet-5G", "Office", "Guest")

    val faq = listOf(
        "How often is the filter changed?" to "A technician replaces the filters at every scheduled service, free of charge.",
        "What happens when my litres run out?" to "The purifier stops dispensing until you top up or recharge.",
        "How do I move my purifier to a new home?" to "Raise a relocation ticket from Support and pick a slot."
    )
}
