/*
 * Runs one ad format's test screen. It reads the format from its arguments and connects the load,
 * show and hide buttons to the shared banner or manager held by CASTestActivity. It also fills the
 * list with a MediationRecyclerViewAdapter for that format. The fragment adds itself to the
 * manager's load listeners in onCreateView and removes itself in onDestroy. Load and show
 * callbacks lead to log lines, toasts and a refresh of the last-active-mediation label. Create it
 * through newInstance so the format ordinal is in the arguments, otherwise type stays None.
 */
package com.cleversolutions.ads.testsuit

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.basement.CASHandler

/**
 * A fragment representing a list of Items.
 */
class MediationFragment : Fragment(), AdCallback, AdLoadCallback {

    private var typeFlag = 0
    private var type = AdType.None
    private var lastInfoView: TextView? = null
    /**
     * Gravity used for the load toasts: CENTER by default, set to BOTTOM for Banner and TOP for
     * Rewarded in onCreateView.
     */
    private var toastGravity = Gravity.CENTER


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Turns the stored ordinal back into the enum, so newInstance(AdType.Rewarded) gives
            // Rewarded here; an index outside AdType.values() throws.
            type = AdType.values()[it.getInt(TYPE_VALUE)]
        }
        typeFlag = type.toFlag()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mediation_list, container, false)
        val showButton = view.findViewById<Button>(R.id.showAction)
        // Only Banner, Interstitial and Rewarded get button listeners; any other type leaves the
        // buttons inert.
        when (type) {
            AdType.Banner -> {
                toastGravity = Gravity.BOTTOM
                view.findViewById<Button>(R.id.loadAction).setOnClickListener {
                    CASTestActivity.banner?.load()
                }
                // Banner show and click callbacks come back to this fragment through the
                // AdCallback methods below.
                CASTestActivity.banner?.setListener(this)
                showButton.setOnClickListener {
                    CASTestActivity.banner?.visibility = View.VISIBLE
                    CASTestActivity.banner?.bringToFront()
                }
                // The hide button is looked up with a safe call and made visible only in the
                // banner branch.
                view.findViewById<Button>(R.id.hideAction)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        CASTestActivity.banner?.visibility = View.GONE
                    }
                }
            }
            AdType.Interstitial -> {
                showButton.setOnClickListener {
                    CASTestActivity.manager?.let {
                        // A click while no interstitial is ready does nothing and gives no
                        // feedback.
                        if (it.isAdReady(type))
                            it.showInterstitial(requireActivity(), this)
                    }
                }
                view.findViewById<Button>(R.id.loadAction).setOnClickListener {
                    CASTestActivity.manager?.loadInterstitial()
                }
            }
            AdType.Rewarded -> {
                toastGravity = Gravity.TOP
                showButton.setOnClickListener {
                    CASTestActivity.manager?.let {
                        if (it.isAdReady(type))
                            it.showRewardedAd(requireActivity(), this)
                    }
                }
                view.findViewById<Button>(R.id.loadAction).setOnClickListener {
                    CASTestActivity.manager?.loadRewardedAd()
                }
            }
            else -> {}
        }
        lastInfoView = view.findViewById(R.id.lastActiveInfo)
        // Fills the label at once, before any ad is shown.
        updateLastInfo()
        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.list)) {
            this.layoutManager = LinearLayoutManager(this@MediationFragment.context)
            this.adapter = MediationRecyclerViewAdapter(this@MediationFragment.type)
        }
        CASTestActivity.manager?.onAdLoadEvent?.add(this)
        view.findViewById<SwitchCompat>(R.id.managerEnabled)?.apply {
            // Falls back to unchecked when the manager is null.
            isChecked = CASTestActivity.manager?.isEnabled(type) ?: false
            setOnCheckedChangeListener { _, checked ->
                Log.e("CAS", "Set enabled " + type.name + " by GUI to " + checked)
                CASTestActivity.manager?.setEnabled(type, checked)
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        CASTestActivity.manager?.onAdLoadEvent?.remove(this)
    }

    private fun updateLastInfo() {
        // Work is posted through CASHandler.main before the TextView is touched.
        CASHandler.main {
            val info = CASTestActivity.manager?.getLastActiveMediation(type)
            // A null or empty result shows the fallback text, for example null gives "Last
            // information not found".
            lastInfoView?.text = if (info.isNullOrEmpty()) "Last information not found"
            else "Last: $info"
        }
    }

    override fun onShown(ad: AdStatusHandler) {
        Log.w("CAS Debugger", type.name + " Menu Callback shown")
        Toast.makeText(context, type.name + " Ad shown", Toast.LENGTH_SHORT).show()
        updateLastInfo()
    }

    override fun onShowFailed(message: String) {
        Log.e("CAS Debugger", type.name + " Menu Callback show failed: " + message)
        Toast.makeText(context, type.name + " Ad show failed: " + message, Toast.LENGTH_SHORT).show()
    }

    override fun onClicked() {
        Log.w("CAS Debugger", type.name + " Menu Callback clicked")
        Toast.makeText(context, type.name + " Ad clicked", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a dialog that can't be cancelled, so it closes only through its ok button, which takes
     * no other action.
     */
    override fun onComplete() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setPositiveButton("ok"
        ) { _, _ ->
        }
        builder.setTitle("Video Rewarded")
        builder.setMessage("You have been rewarded")
        builder.setCancelable(false)
        builder.create().show()
    }

    override fun onClosed() {
        Log.w("CAS Debugger", type.name + " Menu Callback closed")
        // Context is null once the fragment is detached, and in that case no toast is shown.
        context?.let {
            Toast.makeText(it, type.name + " Ad closed", Toast.LENGTH_SHORT)
                    .show()
        }
    }

    override fun onAdLoaded(type: AdType) {
        // Reference comparison on the enum value, so load events for other formats are dropped.
        if (type === this.type)
            CASHandler.main {
                val text = type.name + " Loaded"
                Log.w("CAS", text)
                Toast.makeText(context, text, Toast.LENGTH_SHORT).apply {
                    setGravity(toastGravity, 0, 0)
                    show()
                }
            }
    }

    override fun onAdFailedToLoad(type: AdType, error: String?) {
        // Same filter as onAdLoaded; a null error is printed as "null" in the message.
        if (type === this.type)
            CASHandler.main {
                val text = type.name + " Load Failed: " + error
                Log.w("CAS", text)
                Toast.makeText(context, text, Toast.LENGTH_SHORT).apply {
                    setGravity(toastGravity, 0, 0)
                    // The failure toast's background is tinted red; when the toast has no view, no
                    // tint is applied.
                    this.view?.background?.setColorFilter(
                            resources.getColor(android.R.color.holo_red_dark), PorterDuff.Mode.SRC_IN
                    )
                    show()
                }
            }
    }

    companion object {
        /**
         * Bundle key under which newInstance stores the format ordinal that onCreate reads.
         */
        const val TYPE_VALUE = "adType"

        @JvmStatic
        fun newInstance(adType: AdType) =
                MediationFragment().apply {
                    arguments = Bundle().apply {
                        // The ordinal is stored rather than the enum, so reordering AdType changes
                        // what onCreate restores.
                        putInt(TYPE_VALUE, adType.ordinal)
                    }
                }
    }
}
