/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit generates the implementation
 * at runtime, and each method only builds an unstarted Call, which a caller such as
 * ApiResponsePresenter.callApi then enqueues. Relative paths resolve against the base URL set
 * where the Retrofit instance is built. Absolute URLs bypass that base and reach other hosts: PHP
 * scripts fed form-encoded fields, a device on a private local network, and an external voice
 * service. Several paths are declared twice with different payload or response models, so the
 * server's reply must parse into each model used.
 */
package brinovex.com.prime.apipresenter

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

import brinovex.com.prime.models.BIDStatusRes
import brinovex.com.prime.models.BleDetailsRes
import brinovex.com.prime.models.BookIssueRes
import brinovex.com.prime.models.BookingSlotsRes
import brinovex.com.prime.models.CitiesRes
import brinovex.com.prime.models.CommonRes
import brinovex.com.prime.models.CommonResStructure
import brinovex.com.prime.models.CustomerAppAlertRes
import brinovex.com.prime.models.CustomerAppMyPlansRes
import brinovex.com.prime.models.CustomerDetailsRes
import brinovex.com.prime.models.CustomerHomeBannerRes
import brinovex.com.prime.models.DeliverySlotsRes
import brinovex.com.prime.models.DetailTicketRes
import brinovex.com.prime.models.DeviceListRes
import brinovex.com.prime.models.DonateWaterPidListRes
import brinovex.com.prime.models.DuplicateTicketTrackRes
import brinovex.com.prime.models.EaseBuzzInitiatePaymentRes
import brinovex.com.prime.models.FeedBackQuestionsRes
import brinovex.com.prime.models.GetAllPlansRes
import brinovex.com.prime.models.GetOrderIdRes
import brinovex.com.prime.models.KYCRes
import brinovex.com.prime.models.KycResPayload
import brinovex.com.prime.models.LoginDetailsRes
import brinovex.com.prime.models.MyRechargesRes
import brinovex.com.prime.models.PIDDetailRes
import brinovex.com.prime.models.PlanValidationCheckRes
import brinovex.com.prime.models.ProfilingQuestionsRes
import brinovex.com.prime.models.ProfilingQuestionsUpdatedRes
import brinovex.com.prime.models.PurifierHealthRes
import brinovex.com.prime.models.RechargeDetailsDescRes
import brinovex.com.prime.models.ReferralCampaignBannerRes
import brinovex.com.prime.models.ReferralListRes
import brinovex.com.prime.models.ReferralRes
import brinovex.com.prime.models.RewardsRes
import brinovex.com.prime.models.ServiceContactsRes
import brinovex.com.prime.models.SignUpRes
import brinovex.com.prime.models.SubmitPlanRes
import brinovex.com.prime.models.SyncCommandsRes
import brinovex.com.prime.models.TrackMyTicketsRes
import brinovex.com.prime.models.UpdateKycRes
import brinovex.com.prime.models.UpdateOrderRes
import brinovex.com.prime.models.ValidityRes
import brinovex.com.prime.models.VerifyOTPRes
import brinovex.com.prime.models.WifiNetworksRes
import brinovex.com.prime.models.input.AddNoteIp
import brinovex.com.prime.models.input.BIDStatusIp
import brinovex.com.prime.models.input.BookIssueIp
import brinovex.com.prime.models.input.CustomerWaterTestReportRes
import brinovex.com.prime.models.input.DetailTicketIP
import brinovex.com.prime.models.input.DonateLitresIP
import brinovex.com.prime.models.input.EaseBuzzInitiatePaymentIP
import brinovex.com.prime.models.input.FeedBackSubmitIp
import brinovex.com.prime.models.input.GetOrderIp
import brinovex.com.prime.models.input.GetPlansIP
import brinovex.com.prime.models.input.KycIP
import brinovex.com.prime.models.input.PlanValidationCheckIP
import brinovex.com.prime.models.input.ProfilingQuestionsIP
import brinovex.com.prime.models.input.ReferFriendIP
import brinovex.com.prime.models.input.RefreshTokenIp
import brinovex.com.prime.models.input.SignUpIp
import brinovex.com.prime.models.input.SubmitPlanIP
import brinovex.com.prime.models.input.SubmitTdsIp
import brinovex.com.prime.models.input.SyncCommandIP
import brinovex.com.prime.models.input.SyncCommandsUpdatedRes
import brinovex.com.prime.models.input.SyncDataIP
import brinovex.com.prime.models.input.TrackMyTicketsIp
import brinovex.com.prime.models.input.UpdateDataCheckIP
import brinovex.com.prime.models.input.UpdateOrderEaseBuzzIP
import brinovex.com.prime.models.input.UpdateRpOrderIp
import brinovex.com.prime.models.input.UpdateTicketIp
import brinovex.com.prime.models.input.VerifyOtpIp
import brinovex.com.prime.network.ApiConstants

interface RestApi {
    @GET("workforce/company/fetchmetadata/service")
    fun getServiceContacts(): Call<ServiceContactsRes>

    @POST("workforce/workforce/job/getHappyCode")
    fun submitTds(@Body payload: SubmitTdsIp?): Call<BookIssueRes>

    /**
     * Call<Void> makes Retrofit discard the reply body, so callers can judge the outcome only from
     * the HTTP status in Response.
     */
    @POST("freshdesk/crm/updateFreshDeskTicket")
    fun updateTicket(@Body ticketPayload: UpdateTicketIp?): Call<Void>

    @POST("freshdesk/crm/updateFreshDeskTicketNote")
    fun addNote(@Body addNoteIp: AddNoteIp?): Call<Void>


    @GET("workforce/area/cities/all")
    fun getCities(): Call<CitiesRes>

    @GET("workforce/bookslot/availableSlot")
    fun getBookingSlots(@Query("deviceCode") deviceCode: String): Call<BookingSlotsRes>

    @GET("workforce/bookslot/zipcode/availableSlot")
    fun getInstallationSlots(
        @Query("issueType") issueType: String?,
        @Query("zipCode") zipCode: String?
    ): Call<BookingSlotsRes>

    /**
     * Shares its path with getBookingSlots but adds issueType and days. Retrofit converts days
     * with toString, so days = 7 is sent as days=7.
     */
    @GET("workforce/bookslot/availableSlot")
    fun getGSBookingSlots(
        @Query("deviceCode") deviceCode: String,
        @Query("issueType") issueType: String,
        @Query("days") days: Int
    ): Call<BookingSlotsRes>

    /**
     * Posts the same BookIssueIp model as bookSlot, but to a separate path, and parses the reply
     * as DuplicateTicketTrackRes instead of BookIssueRes.
     */
    @POST("freshdesk/crm/submitRequestFromApp")
    fun getDuplicateTicketCheck(@Body ticketPayload: BookIssueIp?): Call<DuplicateTicketTrackRes>

    /**
     * bookSlot and submitIssue are identical requests under two names; changing the path or models
     * of one leaves the other unchanged.
     */
    @POST("freshdesk/crm/createFreshDeskTicketFromApp")
    fun bookSlot(@Body ticketPayload: BookIssueIp?): Call<BookIssueRes>

    @POST("freshdesk/crm/createFreshDeskTicketFromApp")
    fun submitIssue(@Body ticketPayload: BookIssueIp?): Call<BookIssueRes>

    @FormUrlEncoded
    @POST("https://portal.example/controller/getdetailsBLE.php")
    fun getBleDetails(@FieldMap map: Map<String, String?>?): Call<BleDetailsRes?>

    /**
     * updateSyncPurifierData and getUpdatedDataCheck post to the same path with different body
     * models and parse the reply into different response models, so the fields the server returns
     * must suit both.
     */
    @POST("sponsor/device/life/sync")
    fun updateSyncPurifierData(@Body syncDataIp: SyncDataIP?): Call<SyncCommandsUpdatedRes>

    @POST("sponsor/device/life/sync")
    fun getUpdatedDataCheck(@Body updateDataCheckIP: UpdateDataCheckIP?): Call<BIDStatusRes>

    @GET("workforce/slot/availableSlotsForCustomer")
    fun getIssueSlots(
        @Query("jobTag") jobTag: String?,
        @Query("deviceCode") deviceCode: String?
    ): Call<BookingSlotsRes>

    @FormUrlEncoded
    @POST("https://portal.example/controller/rechargeHistory.php")
    fun myRecharges(@FieldMap map: Map<String, String?>?): Call<MyRechargesRes>

    @POST("freshdesk/crm/view/ticket")
    fun getDetailTicket(@Body payload: DetailTicketIP?): Call<DetailTicketRes>

    /**
     * With encoded = true, Retrofit keeps a slash or existing percent escapes in purifierID as
     * they are, so a slash adds path segments. A null value is rejected when the call runs.
     */
    @GET("app/customerApp/purifierHealth/{deviceCode}")
    fun getPurifierHealth(@Path(value = "deviceCode", encoded = true) purifierID: String?): Call<PurifierHealthRes>

    //command sync
    @GET("sponsor/device/command")
    fun getCommands(
        @Query("deviceCode") deviceCode: String?,
        @Query("onlyPending") onlyPending: Boolean
    ): Call<SyncCommandsRes>

    /**
     * Uses PUT on the same path that getCommands reads with GET; getCommands sends its Boolean
     * onlyPending as the string true or false.
     */
    @PUT("sponsor/device/command")
    fun updateSyncCommands(@Body syncCommandIp: SyncCommandIP?): Call<SyncCommandsUpdatedRes>

    //referral status
    @GET("customer/referral/referralList")
    fun getReferralsList(
        @Query("phone") phoneNumber: String?,
        @Query("status") status: String? = null
    ): Call<ReferralListRes>

    @GET("app/customerApp/appAlert/{deviceCode}")
    fun getCustomerAppAlert(@Path(value = "deviceCode", encoded = true) purifierID: String?): Call<CustomerAppAlertRes>

    /**
     * This and the next three endpoints use absolute URLs on a private-range address. They bypass
     * the base URL and can only be reached while the phone is on the same local network as that
     * host.
     */
    @GET("http://192.168.45.1/getValidity")
    fun getValidity(): Call<ValidityRes>

    /**
     * The reply is returned as a raw ResponseBody, which the receiver must read and close to
     * release the underlying connection.
     */
    @FormUrlEncoded
    @POST("http://192.168.45.1/setupWifi")
    fun setupWifi(@FieldMap map: Map<String, String?>?): Call<ResponseBody>

    @GET("http://192.168.45.1/restart")
    fun restartWifi(): Call<ResponseBody>

    @GET("http://192.168.45.1/retrieveWifi")
    fun getWifiNetworks(): Call<WifiNetworksRes>


    /**
     * The phone number is placed into the path with encoding off, so a slash in it would add path
     * segments.
     */
    @GET("auth/auth/customer/details/{phno}")
    fun loginDetails(@Path(value = "phno", encoded = true) phno: String): Call<LoginDetailsRes>

    @PUT("auth/auth/send_otp/v2/{phno}")
    fun sendOtp(
        @Path(value = "phno", encoded = true) customerId: String,
    ): Call<SignUpRes>


    @POST("auth/otp_login")
    fun verifyOtp(@Body payload: VerifyOtpIp?): Call<VerifyOTPRes>

    @POST("auth/auth/signup")
    fun signUp(@Body payload: SignUpIp?): Call<SignUpRes>


    /**
     * Form post to the external host, parsed into RechargeDetailsDescRes, the same model that
     * getRechargeDetailsDesc reads from the base URL by pid.
     */
    @FormUrlEncoded
    @POST("https://portal.example/controller/getRechargeDetails.php")
    fun recharge(@FieldMap map: Map<String, String?>?): Call<RechargeDetailsDescRes>

    @GET("payments/plan/getRechargeDetails/{pid}")
    fun getRechargeDetailsDesc(@Path(value = "pid", encoded = true) pid: String): Call<RechargeDetailsDescRes>

    @POST("payments/orders/create")
    fun getRpOrderId(
        @Body payload: GetOrderIp?
    ): Call<GetOrderIdRes>

    @POST("payments/orders/initiate/payment")
    fun initiateEaseBuzzPayment(
        @Body payload: EaseBuzzInitiatePaymentIP?,
    ): Call<EaseBuzzInitiatePaymentRes>


    /**
     * As with any Retrofit reply, body() can be null even on success; the nullable model type
     * makes that explicit here.
     */
    @FormUrlEncoded
    @POST("https://portal.example/controller/sync1.php")
    fun sync(@FieldMap map: Map<String, String?>?): Call<CommonRes?>

    /**
     * updateRpOrderId and updateOrderEaseBuzz share this path and response model and differ only
     * in the body model they send.
     */
    @POST("payments/orders/update")
    fun updateRpOrderId(
        @Body payload: UpdateRpOrderIp?,
    ): Call<UpdateOrderRes>

    @POST("payments/orders/update")
    fun updateOrderEaseBuzz(
        @Body payload: UpdateOrderEaseBuzzIP?,
    ): Call<UpdateOrderRes>

    //payments
    @POST("payments/plan/getAllPlans")
    fun getPlans(@Body payload: GetPlansIP?): Call<GetAllPlansRes>

    /**
     * planValidationCheck and syncCheck send the same PlanValidationCheckIP model and parse the
     * same response model; they differ only in path.
     */
    @POST("payments/plan/checkForValidity")
    fun planValidationCheck(@Body validCheckIP: PlanValidationCheckIP?): Call<PlanValidationCheckRes>

    @POST("payments/plan/submitPlan")
    fun submitPlan(@Body payload: SubmitPlanIP?): Call<SubmitPlanRes>

    @POST("payments/plan/checkSync")
    fun syncCheck(@Body syncCheckIP: PlanValidationCheckIP?): Call<PlanValidationCheckRes>


    //KYC
    @POST("customer/customerDetails/kyc")
    fun updateKyc(@Body kycIP: KycIP?): Call<KycResPayload>

    @GET("customer/customerDetails/{userId}")
    fun getCustomerDetails(@Path(value = "userId", encoded = true) userId: String): Call<CustomerDetailsRes>

    /**
     * Unlike the other form endpoints, this map type is a non-null HashMap of non-null strings, so
     * Kotlin blocks the nulls Retrofit would reject; deviceList is typed the same way.
     */
    @FormUrlEncoded
    @POST("https://portal.example/controller/resendInvoice.php")
    fun sendInvoice(@FieldMap map: HashMap<String, String>): Call<UpdateKycRes>


    //refer&earn
    @POST("customer/referral/lead")
    fun referAndEarn(@Body referPayload: ReferFriendIP?): Call<CommonResStructure>

    @FormUrlEncoded
    @POST("https://portal.example/controller/requestPrime.php")
    fun referral(@FieldMap map: Map<String, String?>?): Call<ReferralRes>

    //profiling

    @GET("customer/customerDetails/question")
    fun getProfilingQuestions(): Call<ProfilingQuestionsRes>

    @POST("customer/customerDetails/profiling")
    fun updateProfilingQuestions(@Body payload: ProfilingQuestionsIP?): Call<ProfilingQuestionsUpdatedRes>

    //plan
    @POST("payments/plan/submitPlanDowngrade")
    fun submitDowngradePlan(@Body payload: SubmitPlanIP?): Call<SubmitPlanRes>

    @GET("app/customer/lastSyncDatetime")
    fun getLastSyncDetails(@Query("purifierId") purifierId: String): Call<CommonResStructure>

    @FormUrlEncoded
    @POST("https://portal.example/controller/getPurifierList.php")
    fun deviceList(@FieldMap map: HashMap<String, String>): Call<DeviceListRes>


    @GET("freshdesk/crm/getFeedbackQuestions")
    fun getFeedBackQuestions(@Query("ticketId") ticketId: String): Call<FeedBackQuestionsRes>

    /**
     * Parses the reply with BookIssueRes, the model also used for ticket creation, the
     * notification calls and submitTds.
     */
    @POST("freshdesk/crm/submitRatings")
    fun submitFeedBackQuestions(@Body ticketPayload: FeedBackSubmitIp?): Call<BookIssueRes>

    //settings api's
    @POST("freshdesk/crm/viewTicketsForCustomer")
    fun trackMyTickets(
        @Body trackMyTicketsIp: TrackMyTicketsIp,
        @Query("choice") choice: String,
        @Query("days") days: String,
        @Query("year") year: String
    ): Call<TrackMyTicketsRes>

    @Multipart
    @POST("customer/reward/task/addImage/{deviceCode}/{taskId}")
    fun uploadScreenshot(
        @Path(value = "deviceCode", encoded = true) deviceCode: String,
        @Path(value = "taskId", encoded = true) taskId: Int,
        @Part files: ArrayList<MultipartBody.Part>
    ): Call<CommonResStructure>

    /**
     * Posts one prepared part to the addImage path, which ends in a slash, with no device or task
     * segments, unlike uploadScreenshot. Call<Void> leaves only the status code to check.
     */
    @Multipart
    @POST("customer/reward/task/addImage/")
    fun uploadGzippedData(
        @Part filePart: MultipartBody.Part
    ): Call<Void>

    @GET("customer/reward/tasks/{pid}")
    fun getRewardTasks(@Path(value = "pid", encoded = true) pid: String): Call<RewardsRes>

    @GET("customer/installation/all")
    fun getDonateWaterPidList(@Query("type") type: String): Call<DonateWaterPidListRes>

    @GET("workforce/workforce/getRelocationSlotsForApp")
    fun getDeliverySlots():Call<DeliverySlotsRes>

    /**
     * Returns SyncCommandsUpdatedRes, the same model as updateSyncPurifierData and
     * updateSyncCommands.
     */
    @POST("sponsor/device/benefits/transfer")
    fun donateLitres(@Body payload: DonateLitresIP?): Call<SyncCommandsUpdatedRes>

    @GET("sponsor/device/details/v2/app")
    fun getCustomerAppPlanDetails(@Query("deviceCode") deviceCode: String): Call<CustomerAppMyPlansRes>

    /**
     * Absolute URL on an external voice service. The key and both phone numbers travel as query
     * parameters, so they are part of the request URL itself, and Call<Void> leaves only the
     * status to check.
     */
    @GET("https://api-voice.kaleyra.com/v1/")
    fun getVoipCall(
        @Query("api_key") kalleyraAPIKey: String,
        @Query("method") method: String,
        @Query("caller") callerNo: String,
        @Query("receiver") receiverNo: String): Call<Void>

    @GET("sponsor/device/details/app")
    fun getPidDetails(@Query("deviceCode") deviceCode: String):Call<PIDDetailRes>

    @POST("sponsor/device/life/conn-check")
    fun getBotStatus(@Body payload: BIDStatusIp?):Call<BIDStatusRes>

    @GET("workforce/customisation/waterTestReport/{deviceCode}")
    fun getWaterTestReport(
        @Path(
            value = "deviceCode",
            encoded = true
        ) deviceCode: String
    ):Call<CustomerWaterTestReportRes>

    /**
     * The reply is parsed as UpdateOrderRes, the model also used by the payment order updates.
     */
    @GET("workforce/device/isServiceDue/{deviceCode}")
    fun getGeneralService(
        @Path(
            value = "deviceCode",
            encoded = true
        ) deviceCode: String
    ):Call<UpdateOrderRes>

    /**
     * deviceId is the purifier id; getNotificationPopUp sends the same two parameters.
     */
    @GET("workforce/notification/permission")
    fun getNotificationPer(
        @Query("deviceId") deviceId: String,
        @Query("customerId") customerId: String
    ):Call<BookIssueRes>
    @GET("workforce/notification/popup")
    fun getNotificationPopUp(
        @Query("deviceId") deviceId: String,
        @Query("customerId") customerId: String
    ):Call<BookIssueRes>

    @GET("customer/referral/getCustReferralCode/{phno}")
    fun getReferralCode(@Path(value = "phno", encoded = true) phno: String): Call<CommonResStructure>

    @GET("customer/referral/banner")
    fun getBannerText(): Call<CommonResStructure>

    /**
     * The body type is non-null here, so Kotlin rejects a null refresh payload at compile time
     * rather than Retrofit at run time.
     */
    @PUT("auth/auth/refresh")
    fun refreshAuthToken(
        @Body refreshTokenIp: RefreshTokenIp
    ): Call<CommonResStructure>

    /**
     * getCustomerAppBanner and getReferralCampaignAppBanner hit the same path with a position
     * query and differ only in the model the reply is parsed into.
     */
    @GET("app/customerApp/appBanner")
    fun getCustomerAppBanner(@Query("position") type: String): Call<CustomerHomeBannerRes>

    @GET("app/customerApp/appBanner")
    fun getReferralCampaignAppBanner(@Query("position") type: String): Call<ReferralCampaignBannerRes>

    /**
     * Annotation arguments must be compile-time constants, so GET_KYC_DETAILS and
     * UPDATE_KYC_DETAILS must be const values. As with the literal URLs, a relative value resolves
     * against the base URL and an absolute one replaces it.
     */
    @FormUrlEncoded
    @POST(ApiConstants.GET_KYC_DETAILS)
    fun getKycDetails(@FieldMap map: Map<String, String?>?): Call<KYCRes>

    @FormUrlEncoded
    @POST(ApiConstants.UPDATE_KYC_DETAILS)
    fun updateKycDetails(@FieldMap map: Map<String, String?>?): Call<UpdateKycRes>

    /**
     * The {phno} placeholder is appended directly to the constant, so any slash before it must
     * come from PET_BENEFITS_REGISTRATION itself.
     */
    @PUT(ApiConstants.PET_BENEFITS_REGISTRATION + "{phno}")
    fun registerPetBenefits(@Path(value = "phno", encoded = true) phno: String): Call<CommonResStructure>
}
