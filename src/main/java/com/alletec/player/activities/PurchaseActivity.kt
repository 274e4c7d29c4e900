/*
 * Shows a plan-choice screen with three plans, six-month, yearly and lifetime, and connects a
 * BillingManager to price them, buy them and restore earlier purchases. onCreate builds the view
 * and starts the billing connection, and onBillingConnected then queries details for each plan.
 * Each query shows or hides its plan row and fills in the price. A click on a plan row records the
 * choice and starts a subscription or a one-time purchase, and the purchase button looks up
 * purchase history to restore. The activity is itself the billing listener, so success and error
 * reports come back through onPurchaseSuccess and onBillingError, and the manager is disconnected
 * and cleared in onDestroy.
 */
package com.alletec.player.activities

import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.example.purpleiptv.R
import io.nn.neun.BaseActivity
import io.nn.neun.BillingManager
import io.nn.neun.Dimens
import io.nn.neun.PurchaseBinding
import io.nn.neun.PurchaseDetails
import io.nn.neun.PurchaseViewModel
import io.nn.neun.SkuDetail
import io.nn.neun.ViewAnimations
import org.koin.androidx.viewmodel.ext.android.viewModel

class PurchaseActivity : BaseActivity(), View.OnClickListener, BillingManager.Listener, View.OnFocusChangeListener {
    val viewModel: PurchaseViewModel by viewModel()
    private lateinit var binding: PurchaseBinding
    /**
     * Nullable so it can be set to null in onDestroy; every later use goes through billing?., so
     * callbacks that arrive after destruction start no new billing calls.
     */
    private var billing: BillingManager? = null
    /**
     * Set true only when a restore resolves to non-empty details, just before the screen finishes.
     */
    private var purchased = false
    private var productPurchased = false
    /**
     * Set by onBillingError and reset to false by each plan click, so it reflects only the most
     * recent attempt.
     */
    private var billingFailed = false
    /**
     * Id of the last plan row clicked; it stays empty until the first click and is copied into the
     * error text in onBillingError.
     */
    private var selectedProductId: String = ""
    private var selectedPlan = "Default"
    private var purchasedProductId = "Default"

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PurchaseBinding.inflate(layoutInflater)
        setRootView(binding.root)
        // The activity is passed both as the context and as the listener, so the result of
        // connect() comes back through onBillingConnected, onBillingDisconnected or
        // onBillingError.
        billing = BillingManager(this, "YOUR_BASE64_LICENSE_KEY", this)
        billing!!.connect()
        if (prefs().isPremium)
        {
            styleTextViews()
        }

        setupToolbar()
        setToolbarTitle(resources.getString(R.string.choose_your_plan))

        bindClickListeners()
        observeViewModel()

    }

    override fun onDestroy() {
        // Disconnect before clearing the reference; clearing it first would make the safe call a
        // no-op and leave the connection open.
        billing?.disconnect()
        billing = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * One listener instance handles clicks and focus for all four views, so each view id here must
     * also appear in the when branches of onClick and onFocusChange, or its events are dropped.
     */
    fun bindClickListeners() {
        binding.llSixMonth.setOnClickListener(this)
        binding.llYearly.setOnClickListener(this)
        binding.llLifeTime.setOnClickListener(this)
        binding.btnPurchase.setOnClickListener(this)
        binding.llSixMonth.onFocusChangeListener = this
        binding.llYearly.onFocusChangeListener = this
        binding.llLifeTime.onFocusChangeListener = this
        binding.btnPurchase.onFocusChangeListener = this
    }

    fun observeViewModel() {
        viewModel.productIdEvent.observe(this) {
        }

        // On each restore event, queries purchase history, then shows a toast if there are no
        // active products and no history, or otherwise asks for subscription details of the first
        // history entry.
        viewModel.restoreEvent.observe(this) {
             billing?.queryPurchaseHistory(object : BillingManager.StateCallback {
                override fun onAvailable() {
                    // Both checks compare with == true, so if billing is null, each side is null,
                    // the toast is skipped, and the else branch finds an empty history and does
                    // nothing.
                    if (billing?.activeProducts()?.isEmpty() == true && billing?.purchaseHistory()?.isEmpty() == true) {
                        Toast.makeText(this@PurchaseActivity, "No Purchase History Found!", Toast.LENGTH_SHORT).show()
                    } else {
                        if (!billing?.purchaseHistory().isNullOrEmpty()) {
                            billing?.let {
                                it.querySubscriptionDetails(
                                    billing?.purchaseHistory()?.get(0),
                                    object : BillingManager.ResultCallback {
                                        override fun onSuccess(skuDetailsList: MutableList<SkuDetail>?) {
                                            if (skuDetailsList?.isEmpty() == false) {
                                            }
                                        }

                                        override fun onError(error: String?) {
                                        }
                                    })
                            }
                        }
                    }
                }

                override fun onUnavailable() {
                }
            })
        }

    }

    /**
     * Scales a focused plan row or the purchase button to 110% and back to 100% when focus leaves,
     * to show which item focus navigation has reached.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (v?.id) {
            R.id.llSixMonth,R.id.llYearly,R.id.llLifeTime,R.id.btnPurchase -> {
                if (hasFocus) {
                    ViewAnimations.scale(v, 1.1f)
                } else {
                    ViewAnimations.scale(v, 1.0f)
                }
            }
        }
    }

    /**
     * Each plan branch clears billingFailed, records the plan and starts a flow. Six-month and
     * yearly use subscribe and lifetime uses buyInApp, matching the subscription and in-app detail
     * queries in onBillingConnected.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llSixMonth -> {
                billingFailed = false
                selectedProductId = "sixmonth"
                selectedPlan = "sixmonth"
                billing?.subscribe(this, "sixmonth")
            }
            R.id.llYearly -> {
                billingFailed = false
                selectedProductId = "yearly"
                selectedPlan = "yearly"
                billing?.subscribe(this, "yearly")

            }
            R.id.llLifeTime -> {
                billingFailed = false
                selectedProductId = "lifetime"
                selectedPlan = "lifetime"
                billing?.buyInApp(this, "lifetime")

            }
            R.id.btnPurchase -> {
                // Restore an earlier purchase from the purchase history
                billing?.queryPurchaseHistory(object : BillingManager.StateCallback {
                    override fun onAvailable() {
                        // The toast appears only when both lists are non-null and empty; a history
                        // of one entry moves on to the detail lookup.
                        if (billing?.activeProducts()?.isEmpty() == true && billing?.purchaseHistory()?.isEmpty() == true) {
                            Toast.makeText(this@PurchaseActivity, getString(R.string.no_purchase_history), Toast.LENGTH_SHORT).show()
                        } else {
                            if (!billing?.purchaseHistory().isNullOrEmpty()) {
                                billing?.let {
                                    // Only entry 0 of the history is checked, and
                                    // purchaseHistory() is read again here rather than reused from
                                    // the check above.
                                    it.querySubscriptionDetails(
                                        billing?.purchaseHistory()?.get(0),
                                        object : BillingManager.ResultCallback {
                                            override fun onSuccess(skuDetailsList: MutableList<SkuDetail>?) {
                                                // The screen finishes only for a non-empty detail
                                                // list; an empty or null list, onError or
                                                // onUnavailable leaves it open with no message.
                                                if (skuDetailsList?.isEmpty() == false) {
                                                    purchased = true
                                                    Toast.makeText(this@PurchaseActivity, getString(R.string.purchase_restored), Toast.LENGTH_SHORT).show()
                                                    finish()
                                                }
                                            }

                                            override fun onError(error: String?) {
                                            }
                                        })
                                }
                            }
                        }

                    }

                    override fun onUnavailable() {
                    }

                })
            }
        }
    }

    /**
     * Both action branches are empty, so every key is handled by the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        when (event?.action) {
            android.view.KeyEvent.ACTION_DOWN -> {
            }
            android.view.KeyEvent.ACTION_UP -> {
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Hides the loader as soon as the connection is up, then sends three independent detail
     * queries whose callbacks can come back in any order. Each callback updates only its own row:
     * it shows the row with a price when the list is non-empty and hides it on an empty list, a
     * null list or an error.
     */
    override fun onBillingConnected() {
        hideLoader()
        billing?.querySubscriptionDetails("sixmonth", object : BillingManager.ResultCallback {
            override fun onSuccess(skuDetailsList: MutableList<SkuDetail>?) {
                if (!skuDetailsList.isNullOrEmpty()) {
                    binding.llSixMonth.visibility = View.VISIBLE
                    // Only the first detail is used; for a list of two details, the row shows the
                    // price of the first and the second is ignored.
                    val sixMonth = skuDetailsList[0]
                    binding.txtSixMonthPrice.text = sixMonth.price
                } else {
                    binding.llSixMonth.visibility = View.GONE
                }
                hideLoader()

                "onSkuDetailsResponse: sixmonth  $skuDetailsList"

            }

            override fun onError(error: String?) {
                binding.llSixMonth.visibility = View.GONE
                hideLoader()

                "onSkuDetailsError sixmonth: $error"
            }
        })
        billing?.querySubscriptionDetails("yearly", object : BillingManager.ResultCallback {
            override fun onSuccess(skuDetailsList: MutableList<SkuDetail>?) {
                if (!skuDetailsList.isNullOrEmpty()) {
                    binding.llYearly.visibility = View.VISIBLE
                    val yearly = skuDetailsList[0]
                    binding.txtYearlyPrice.text = yearly.price
                } else {
                    binding.llYearly.visibility = View.GONE
                }
                hideLoader()


                "onSkuDetailsResponse yearly:  $skuDetailsList"

            }

            override fun onError(error: String?) {
                binding.llYearly.visibility = View.GONE
                hideLoader()

                "onSkuDetailsError yearly: $error"
            }
        })

        // Lifetime is looked up as an in-app product, the same kind that buyInApp starts, and
        // neither of its callbacks calls hideLoader.
        billing?.queryInAppDetails("lifetime", object : BillingManager.ResultCallback {
            override fun onSuccess(skuDetailsList: MutableList<SkuDetail>?) {
                if (!skuDetailsList.isNullOrEmpty()) {
                    binding.llLifeTime.visibility = View.VISIBLE
                    val lifetime = skuDetailsList[0]
                    binding.txtLifeTimePrice.text = lifetime.price
                } else {
                    binding.llLifeTime.visibility = View.GONE
                }


            }

            override fun onError(error: String?) {
                binding.llLifeTime.visibility = View.GONE
            }
        })


    }

    /**
     * Applies the premium layout: 13 sp plan labels, 25 sp prices, and resized button and
     * description boxes. The casts throw ClassCastException if a parent gives these views layout
     * params without margins.
     */
    fun styleTextViews()
    {
         Dimens.setTextSizeSp(binding.txtSixMonth,13)
         Dimens.setTextSizeSp(binding.txtYearly,13)
         Dimens.setTextSizeSp(binding.txtLifeTime,13)
        Dimens.setTextSizeSp(binding.txtSixMonthPrice,25)
        Dimens.setTextSizeSp(binding.txtYearlyPrice,25)
        Dimens.setTextSizeSp(binding.txtLifeTimePrice,25)

        // The fields are changed in place without setLayoutParams; this takes effect because the
        // method runs from onCreate, before the first layout pass.
        val lp = binding.btnPurchase.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = Dimens.dp(25)
        lp.width = io.nn.neun.Dimens.dpWidth(350)
        lp.height = io.nn.neun.Dimens.dp(80)
        // TextView.setTextSize(float) reads the value as sp, so this matches the
        // Dimens.setTextSizeSp calls above.
        binding.btnPurchase.setTextSize(13F)


        val sixMonth= binding.txtSixMonthDesc.layoutParams as ViewGroup.MarginLayoutParams
        sixMonth.bottomMargin = Dimens.dp(25)
        sixMonth.width = io.nn.neun.Dimens.dpWidth(250)
        sixMonth.height = io.nn.neun.Dimens.dp(70)
        binding.txtSixMonthDesc.setTextSize(12F)

        val yearly= binding.txtYearlyDesc.layoutParams as ViewGroup.MarginLayoutParams
        yearly.bottomMargin = Dimens.dp(25)
        yearly.width = io.nn.neun.Dimens.dpWidth(250)
        yearly.height = io.nn.neun.Dimens.dp(70)
        binding.txtYearlyDesc.setTextSize(12F)

        val lifetime= binding.txtLifeTimeDesc.layoutParams as ViewGroup.MarginLayoutParams
        lifetime.bottomMargin = Dimens.dp(25)
        lifetime.width = io.nn.neun.Dimens.dpWidth(250)
        lifetime.height = io.nn.neun.Dimens.dp(70)
        binding.txtLifeTimeDesc.setTextSize(12F)


        //set strike through text
        Dimens.applyStrikeThrough(binding.txtSixMonth1)
        // The five strike-through lines per plan are changed together, so a plan that gains or
        // loses a line needs its calls changed here.
        Dimens.applyStrikeThrough(binding.txtSixMonth2)
        Dimens.applyStrikeThrough(binding.txtSixMonth3)
        Dimens.applyStrikeThrough(binding.txtSixMonth4)
        Dimens.applyStrikeThrough(binding.txtSixMonth5)

        Dimens.applyStrikeThrough(binding.txtYearly1)
        Dimens.applyStrikeThrough(binding.txtYearly2)
        Dimens.applyStrikeThrough(binding.txtYearly3)
        Dimens.applyStrikeThrough(binding.txtYearly4)
        Dimens.applyStrikeThrough(binding.txtYearly5)

        Dimens.applyStrikeThrough(binding.txtLifeTime1)
        Dimens.applyStrikeThrough(binding.txtLifeTime2)
        Dimens.applyStrikeThrough(binding.txtLifeTime3)
        Dimens.applyStrikeThrough(binding.txtLifeTime4)
        Dimens.applyStrikeThrough(binding.txtLifeTime5)
    }

    /**
     * Runs inside runOnUiThread so the toast, the loader and finish run on the main thread
     * whichever thread the billing manager calls from.
     */
    override fun onPurchaseSuccess(productId: String, details: PurchaseDetails?) {
        runOnUiThread {
            productPurchased = true
            purchasedProductId = productId
            Toast.makeText(this, "Plan Purchased Successfully", Toast.LENGTH_SHORT).show()
            hideLoader()
            "billing:onProductPurchased >>  productId=$productId   details=$details"
            finish()
        }
    }

    /**
     * Only hides the loader; nothing here reconnects, so plan clicks after a disconnect depend on
     * what BillingManager does.
     */
    override fun onBillingDisconnected() {
        hideLoader()
    }

    /**
     * Marks the attempt as failed and stops the loader; the screen stays open so another plan can
     * be chosen, which clears the flag again.
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        billingFailed = true
        hideLoader()
        val productIdEvent = selectedProductId
        "billing:onBillingError >>  errorCode=$errorCode   error=$error   productIdEvent=$productIdEvent"
    }
}
