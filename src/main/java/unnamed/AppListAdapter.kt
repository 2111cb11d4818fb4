/*
 * Lists installed apps that hold the INTERNET permission below one settings row and writes the
 * user's choices into VpnPreferences. loadInstalledApps builds and sorts the full list, then on
 * the UI thread points both apps and filteredApps at it. AppFilter searches apps and replaces
 * filteredApps, which every position lookup reads, with position p of 1 or more showing
 * filteredApps[p - 1]. Checkbox toggles add or remove the row's package name in selectedPackages,
 * and the two settings switches write disallowSelectedApps and allowBypass.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.byteclub.rocket.R
import java.util.Collections
import java.util.Locale
import java.util.Vector

class AppListAdapter(context: Context,val vpnPreferences: VpnPreferences) : RecyclerView.Adapter<RecyclerView.ViewHolder?>(),
    Filterable, CompoundButton.OnCheckedChangeListener {
    private val inflater: LayoutInflater
    private val packageManager: PackageManager
    /**
     * Full list of listed apps; AppFilter searches this list, not filteredApps.
     */
    private var apps = Vector<ApplicationInfo>()
    private val filter: AppFilter
    /**
     * Rows shown after the settings row; it is the same Vector as apps until a filter publishes a
     * narrower one.
     */
    private var filteredApps: Vector<ApplicationInfo>

    override fun getFilter(): Filter? {
        return filter
    }

    // Position 0 is the settings row, the apps follow it
    override fun getItemCount(): Int {
        return filteredApps.size + 1
    }

    /**
     * Ids stay stable per package because setHasStableIds is on: app rows use the hash of the
     * package name and the settings row a fixed constant. With three filtered apps, positions 1 to
     * 3 map to filteredApps[0] to filteredApps[2].
     */
    override fun getItemId(position: Int): Long {
        return if (position == 0) {
            DEFAULT_ROW_ID
        } else filteredApps[position - 1].packageName.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_DEFAULT
        } else VIEW_TYPE_APP
    }

    /**
     * index is already an index into filteredApps, not an adapter position.
     */
    private fun bindAppRow(index: Int, viewHolder: AppRowViewHolder) {
        viewHolder.setAppInfo(filteredApps[index])
        val app = filteredApps[index]
        // An empty label falls back to the package name, the same rule AppFilter matches against.
        var appName: CharSequence? = app.loadLabel(packageManager)
        if (TextUtils.isEmpty(appName)) appName = app.packageName
        viewHolder.getName().text = appName
        viewHolder.getIcon().setImageDrawable(app.loadIcon(packageManager))
        // The tag must be set before isChecked changes, because onCheckedChanged reads it to know
        // which package to add or remove; on a recycled row the old tag would still name the
        // previous app.
        viewHolder.getCheckBox().tag = app.packageName
        viewHolder.getCheckBox().setOnCheckedChangeListener(this)
        viewHolder.getCheckBox().isChecked = vpnPreferences.selectedPackages.contains(app.packageName)
    }

    private fun bindDefaultRow(holder: AppRowViewHolder) {
        val row = holder.getRowView()
        val appAccessText = row.findViewById<TextView>(R.id.default_allow_text)
        val defaultAllowSwitch = row.findViewById<Switch>(R.id.default_allow)
        setAllowText(appAccessText, vpnPreferences.disallowSelectedApps)
        defaultAllowSwitch.isChecked = vpnPreferences.disallowSelectedApps
        defaultAllowSwitch.setOnCheckedChangeListener { _, isChecked ->
            vpnPreferences.disallowSelectedApps = isChecked
            // Rebinding all rows redraws the settings row, so setAllowText shows the text for the
            // new switch state.
            notifyDataSetChanged()
        }
        val allowBypassSwitch = row.findViewById<Switch>(R.id.allow_bypass)
        allowBypassSwitch.setOnCheckedChangeListener { _, isChecked -> vpnPreferences.allowBypass = isChecked }
        allowBypassSwitch.isChecked = vpnPreferences.allowBypass
    }

    private fun setAllowText(allowTextView: TextView, disallowSelected: Boolean) {
        if (disallowSelected) allowTextView.setText(R.string.vpn_disallow_radio) else allowTextView.setText(
            R.string.vpn_allow_radio
        )
    }

    private fun bindRow(holder: AppRowViewHolder, position: Int) {
        if (position == 0) {
            bindDefaultRow(holder)
        } else {
            bindAppRow(position - 1, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppRowViewHolder {
        // Both view types use AppRowViewHolder and differ only in the layout created, which lets
        // onBindViewHolder cast either one.
        return if (viewType == VIEW_TYPE_DEFAULT) AppRowViewHolder.createDefaultRow(inflater, parent) else AppRowViewHolder.createAppRow(inflater, parent)
    }

    init {
        packageManager = context.packageManager
        inflater = LayoutInflater.from(context)
        filter = AppFilter()
        // Until loadInstalledApps finishes, both lists are empty and only the settings row is
        // shown.
        filteredApps = apps
        // Set in init so it happens before the adapter is attached; RecyclerView throws if this
        // changes while observers are registered.
        setHasStableIds(true)
    }

    /**
     * This method may run off the main thread, so the new list is handed to the adapter on the UI
     * thread, together with the notify.
     */
    fun loadInstalledApps(activity: Activity) {
        val installedApplications =
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        val listedApps = Vector<ApplicationInfo>()
        var androidUid = 0
        try {
            // The "android" package is always listed. Its uid is used to exclude other packages
            // that share it. If the lookup fails, androidUid stays 0.
            val appInfo = packageManager.getApplicationInfo("android", PackageManager.GET_META_DATA)
            androidUid = appInfo.uid
            listedApps.add(appInfo)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // Keeps apps whose INTERNET permission is granted. The uid check also skips the android
        // package in this loop, so it is not listed twice, along with any package sharing its uid.
        for (app in installedApplications) {
            val internetPermission = packageManager.checkPermission(
                Manifest.permission.INTERNET, app.packageName
            )
            if (internetPermission == PackageManager.PERMISSION_GRANTED && app.uid != androidUid) listedApps.add(
                app
            )
        }
        Collections.sort(listedApps, ApplicationInfo.DisplayNameComparator(packageManager))
        activity.runOnUiThread {
            apps = listedApps
            // Both fields point at the new sorted list, so a filter applied earlier no longer
            // narrows the rows until it runs again.
            filteredApps = listedApps
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRow(holder as AppRowViewHolder, position)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val packageName = buttonView.tag as String
        if (isChecked) vpnPreferences.selectedPackages.add(packageName) else vpnPreferences.selectedPackages.remove(packageName)
    }

    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the UI thread,
     * where filteredApps is replaced.
     */
    private inner class AppFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // Matching is a case-insensitive substring test in the default locale. An empty query
            // keeps every app, since any string contains the empty string; the query "CAM" matches
            // a label such as "Camera".
            val filterString = constraint.toString().lowercase(Locale.getDefault())
            val results = FilterResults()
            val count = apps.size

            val filtered = Vector<ApplicationInfo>(count)
            var i = 0
            while (i < count) {
                val app = apps[i]
                var name: CharSequence? = app.loadLabel(packageManager)
                if (TextUtils.isEmpty(name)) name = app.packageName
                if (name is String) {
                    val genericName: String = name.lowercase(Locale.getDefault())
                    if (genericName.contains(filterString)) filtered.add(app)
                } else {
                    val genericLabel = name.toString().lowercase(Locale.getDefault())
                    if (genericLabel.contains(filterString)) filtered.add(app)
                }
                i++
            }
            results.values = filtered
            results.count = filtered.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Only filteredApps changes; apps keeps the full list for the next query.
            filteredApps = results.values!! as Vector<ApplicationInfo>
            notifyDataSetChanged()
        }
    }

    companion object {
        const val VIEW_TYPE_APP = 1
        const val VIEW_TYPE_DEFAULT = 0
        const val DEFAULT_ROW_ID = 1434631203L
    }
}
