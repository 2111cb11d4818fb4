/*
 * Lets the user pick a VPN line. LineViewModel supplies provinces, favourite lines, recent lines
 * and each province's areas. The screen keeps favSection, usedSection and areas, and always gives
 * the adapter favourites, then recent lines, then areas. Picking a province or a type tab goes
 * through loadAreas, which recolours the tabs, clears the areas and ignores replies for an
 * outdated choice. Row callbacks ping a line, toggle its favourite or choose it; a chosen line
 * replaces the single row of the chosen-line table.
 */
package de.blinkt.openvpn.activities.select_line

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.byteclub.rocket.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import de.blinkt.openvpn.activities.BaseActivity
import de.blinkt.openvpn.activities.HomeActivity
import de.blinkt.openvpn.activities.LoginActivity
import de.blinkt.openvpn.activities.SearchServiceActivity
import de.blinkt.openvpn.db.AppDatabase
import de.blinkt.openvpn.model.AreaAndLine
import de.blinkt.openvpn.model.Province
import de.blinkt.openvpn.model.ServiceProfile
import unnamed.ActivityNavigator
import unnamed.ConfirmDialog
import unnamed.LineViewModel
import unnamed.LoginState
import unnamed.SelectLineSectionAdapter
import unnamed.ToastUtils
import unnamed.ToggleResultListener
import unnamed.UserManager

/** The line chooser: favourite and recent lines, then the chosen province's areas of one VIP type. */
class SelectLineActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SelectLineActivity::class.java))
        }
    }

    private val gson = Gson()
    private lateinit var viewModel: LineViewModel
    private lateinit var adapter: SelectLineSectionAdapter
    private lateinit var provinceList: LinearLayout
    private lateinit var typeViews: List<TextView>
    /**
     * -1 means no province is chosen yet; loadAreas fetches nothing while it stays negative.
     */
    private var provinceId = -1
    /**
     * An index into typeViews in the order free, VIP, SVIP, so 1 and 2 match the line types that
     * choose checks. It is sent to the server as a string.
     */
    private var vipType = 0
    /**
     * Stays null until the favourites arrive, and always stays null when not logged in;
     * listOfNotNull then leaves the section out.
     */
    private var favSection: AreaAndLine? = null
    private var usedSection: AreaAndLine? = null
    private var areas: List<AreaAndLine> = emptyList()

    override fun getLayoutId(): Int = R.layout.activity_select_line

    override fun initView() {
        super.initView()
        viewModel = ViewModelProvider(this).get(LineViewModel::class.java)
        findViewById<TextView>(R.id.top_title)!!.text = "选择线路"
        findViewById<View>(R.id.back_view)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.search_entry)!!.setOnClickListener {
            ActivityNavigator.start(this, SearchServiceActivity::class.java)
        }
        provinceList = findViewById(R.id.province_list)!!
        typeViews = listOf(R.id.type_free, R.id.type_vip, R.id.type_svip).map { findViewById<TextView>(it)!! }
        // The tab's index is used as the VIP type, so the order of the ids above fixes the type
        // each tab sends.
        typeViews.forEachIndexed { type, view ->
            view.setOnClickListener {
                vipType = type
                loadAreas()
            }
        }
        // The callbacks handle a row's ping, favourite toggle and choice. Ping and toggle answer
        // through done with the line id, section and position.
        adapter = SelectLineSectionAdapter(this, mutableListOf(),
            { profile, section, position, done ->
                // An unreachable host (-1) is shown as the adapter's "no answer" value
                viewModel.pingProfile(profile) { p, time -> done(p.id, section, position, time.takeIf { it >= 0 }) }
            },
            { profile, section, position, done -> toggleFavourite(profile, section, position, done) },
            { profile -> choose(profile) })
        val list = findViewById<RecyclerView>(R.id.line_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun initData() {
        super.initData()
        // A null reply shows a toast and converts to an empty list, so the province strip clears
        // and no areas load. Otherwise the first province becomes the choice.
        viewModel.provinces.observe(this) { data ->
            if (data == null) ToastUtils.showShort(this, "网络较差，请稍后重试")
            val provinces = convert(data, Province::class.java)
            showProvinces(provinces)
            if (provinces.isNotEmpty()) {
                provinceId = provinces[0].id
                loadAreas()
            }
        }
        viewModel.fetchProvinces()
        // Favourites and recent lines belong to an account
        if (!LoginState.isNotLoggedIn()) {
            // The two replies can come in either order. Each sets only its own section and redraws
            // everything, so the later one shows both.
            viewModel.fetchFavouriteLines { data ->
                ui {
                    favSection = section("我的收藏", convert(data, ServiceProfile::class.java))
                    showSections()
                }
            }
            viewModel.fetchUsedLinks { data ->
                ui {
                    usedSection = section("最近使用", convert(data, ServiceProfile::class.java))
                    showSections()
                }
            }
        }
    }

    private fun showProvinces(provinces: List<Province>) {
        provinceList.removeAllViews()
        for (province in provinces) {
            val view = TextView(this)
            view.text = province.name
            // loadAreas compares this tag with provinceId to colour the selected province.
            view.tag = province.id
            view.setPadding(30, 0, 30, 0)
            view.gravity = Gravity.CENTER
            view.setOnClickListener {
                provinceId = province.id
                loadAreas()
            }
            provinceList.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Lists the chosen province's areas of the chosen type; a reply for an earlier choice is dropped.
     */
    private fun loadAreas() {
        for (i in 0 until provinceList.childCount) {
            val view = provinceList.getChildAt(i) as TextView
            // tag holds a boxed Int, and Kotlin's == on Any? calls equals, so the ids are compared
            // by value.
            view.setTextColor(if (view.tag == provinceId) Color.parseColor("#2E7D32") else Color.parseColor("#666666"))
        }
        typeViews.forEachIndexed { type, view ->
            view.setTextColor(if (type == vipType) Color.parseColor("#2E7D32") else Color.parseColor("#666666"))
        }
        // Clearing before the request hides the previous choice's areas at once, while favourites
        // and recent lines stay.
        areas = emptyList()
        showSections()
        // The type is captured here and checked against vipType in the callback; the province is
        // checked through the id the reply carries. For example, tapping VIP and then SVIP before
        // the reply arrives makes the VIP reply find type 1 against vipType 2, and it is dropped.
        val id = provinceId
        val type = vipType
        if (id < 0) return
        viewModel.fetchAreaLines(id, type.toString()) { replyId, data ->
            ui {
                if (replyId == provinceId && type == vipType) {
                    if (data == null) ToastUtils.showShort(this, "网络较差，请稍后重试")
                    areas = convert(data, AreaAndLine::class.java)
                    showSections()
                }
            }
        }
    }

    private fun showSections() {
        adapter.setItems(listOfNotNull(favSection, usedSection) + areas)
    }

    private fun toggleFavourite(profile: ServiceProfile, section: Int, position: Int, done: (Int, Int, Int, Boolean) -> Unit) {
        // When not logged in, done gets the line's unchanged state, and the login screen opens.
        if (LoginState.isNotLoggedIn()) {
            done(profile.id, section, position, profile.isFavourite)
            ToastUtils.showShort(this, "请先登录再收藏！")
            ActivityNavigator.start(this, LoginActivity::class.java)
            return
        }
        // Asks for the opposite of the current state. done receives the id and state that the
        // listener reports; only a success updates the other rows, and a failure shows a toast.
        viewModel.toggleFavourite(profile.id, !profile.isFavourite, object : ToggleResultListener {
            override fun onToggled(success: Boolean, id: Int, state: Boolean) {
                ui {
                    done(id, section, position, state)
                    if (success) syncFavourite(profile, state) else ToastUtils.showShort(this@SelectLineActivity, "操作失败，请稍后重试")
                }
            }
        })
    }

    /**
     * Shows the new state on every copy of the line and in the favourites section, keeping the
     * sections' collapsed states.
     */
    private fun syncFavourite(profile: ServiceProfile, state: Boolean) {
        // The same line id can appear in several sections, so every row with that id gets the new
        // flag.
        for (area in adapter.getItems()) {
            for (line in area.lines) {
                if (line.id == profile.id) line.isFavourite = state
            }
        }
        // Removing by id first keeps the line from being listed twice, and adding it again puts it
        // at the end. While favSection is null, nothing is changed here.
        favSection?.let { fav ->
            fav.lines.removeAll { it.id == profile.id }
            if (state) fav.lines.add(profile)
        }
        adapter.notifySectionsChanged()
    }

    /**
     * The same login and membership gates as the search screen; a line that passes becomes the
     * only row of the chosen-line table, which the home tab shows.
     */
    private fun choose(profile: ServiceProfile) {
        if (LoginState.isNotLoggedIn()) {
            ToastUtils.showShort(this, "请先登录再选择线路！")
            ActivityNavigator.start(this, LoginActivity::class.java)
            return
        }
        val type = profile.type
        // Type 0 is open to any logged-in user, type 1 to VIP or SVIP, and type 2 to SVIP only.
        // For example, a VIP user choosing a type 2 line gets the SVIP purchase dialog. Any other
        // type does nothing for a user who is not SVIP.
        if (UserManager.isSvip() || type == 0 || (type == 1 && UserManager.isVip())) {
            val dao = AppDatabase.getInstance().serviceProfileDao
            // ConnectManagerActivity takes the first row of this table as the current line.
            dao.deleteAll()
            dao.insert(profile)
            finish()
        } else if (type == 1) {
            showBuyDialog("此线路仅供付费会员使用，请购买会员资格")
        } else if (type == 2) {
            showBuyDialog("此线路仅供SVIP会员使用，请购买SVIP会员")
        }
    }

    private fun showBuyDialog(message: String) {
        // Buying opens HomeActivity with "page" set to "1", the same extra
        // PackageManagementActivity uses; cancel does nothing here.
        ConfirmDialog(this, message, "立即购买", "我知道了", false, object : ConfirmDialog.Callback {
            override fun onConfirm() {
                val intent = Intent(this@SelectLineActivity, HomeActivity::class.java)
                intent.putExtra("page", "1")
                startActivity(intent)
            }

            override fun onCancel() {
            }
        }).show()
    }

    // A section of lines built like the server's areas
    private fun section(name: String, lines: List<ServiceProfile>): AreaAndLine {
        // AreaAndLine has no setters, so the name comes in through a one-property JSON object.
        // lines starts as the field's empty ArrayList, which addAll fills.
        val area = gson.fromJson(JsonObject().apply { addProperty("name", name) }, AreaAndLine::class.java)
        area.lines.addAll(lines)
        return area
    }

    // The API hands data over as Gson's maps and lists; null or a failed conversion gives an empty list
    private fun <T : Any> convert(data: Any?, cls: Class<T>): List<T> {
        return try {
            val type = TypeToken.getParameterized(List::class.java, cls).type
            // For example, a list of maps goes back to a JsonArray through toJsonTree and is read
            // as a List<ServiceProfile>, with null elements dropped. A value that is not a list
            // throws and gives an empty list.
            gson.fromJson<List<T?>>(gson.toJsonTree(data), type)?.filterNotNull() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Retrofit's callbacks may come on a worker thread
    private fun ui(block: () -> Unit) {
        // isDestroyed stops a late reply from touching the views after the screen has closed.
        runOnUiThread { if (!isDestroyed) block() }
    }
}
