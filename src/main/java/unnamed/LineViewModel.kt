/*
 * Wraps each line-related server request in a ViewModel method that builds a Retrofit call on the
 * IO dispatcher, enqueues it and maps the reply to one of three values: the reply's data on
 * success, ResultDefaults.empty() when the server reports failure, and null when the call fails or
 * the reply cannot be read. Provinces and favourites are also published through LiveData, while
 * used links, area lines, pings and favourite toggles go only to callbacks the caller passes in.
 * Each failed reply is checked first for a userCode of "-1", which posts BlacklistEvent. Only
 * otherwise is it checked for a resultCode of "-1", which posts LoginExpiredEvent and marks the
 * application's login as expired.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import de.blinkt.openvpn.core.ICSOpenVPNApplication
import de.blinkt.openvpn.http.api.ApiStore
import de.blinkt.openvpn.model.FavouriteDto
import de.blinkt.openvpn.model.ResultModel
import de.blinkt.openvpn.model.ServiceProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LineViewModel : ViewModel() {

    /**
     * Holds the latest province reply: the data on success, ResultDefaults.empty() on a reported
     * failure, or null when the request fails or the body can't be read. Observers can tell an
     * empty result from an error only by this difference.
     */
    private val mutableProvinces = MutableLiveData<Any?>()
    val provinces: LiveData<Any?> = mutableProvinces

    fun fetchProvinces() {
        // The coroutine only builds and enqueues the call and ends right after enqueue; the reply
        // arrives through the Retrofit callback, so clearing the ViewModel does not cancel a
        // request already enqueued, and postValue is used because it may be called from any
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            val map = JsonObject()
            map.addProperty("id", 0)
            // The request body carries only an id of 0.
            val call = RetrofitClient.getInstance().create(ApiStore::class.java).getAllProvince(map)
            call.enqueue(object : Callback<ResultModel?> {
                override fun onResponse(call: Call<ResultModel?>, response: Response<ResultModel?>) {
                    try {
                        // A missing body makes body()!! throw, and the catch below then posts
                        // null, the same value a network failure posts.
                        if (response.body()!!.isSuccess) {
                            mutableProvinces.postValue(response.body()!!.data)
                        } else {
                            mutableProvinces.postValue(ResultDefaults.empty())
                            // userCode is checked before resultCode, so a reply where both are
                            // "-1" posts only BlacklistEvent and leaves the login-expired flag
                            // untouched.
                            if (response.body()!!.userCode == "-1") {
                                EventBus.getDefault().post(BlacklistEvent())
                            } else if (response.body()!!.resultCode == "-1") {
                                EventBus.getDefault().post(LoginExpiredEvent())
                                ICSOpenVPNApplication.setLoginExpired(true)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mutableProvinces.postValue(null)
                    }
                }

                override fun onFailure(call: Call<ResultModel?>, t: Throwable) {
                    mutableProvinces.postValue(null)
                }
            })
        }
    }

    /**
     * Receives the same value fetchFavouriteLines hands to its callback, so observers and the
     * direct caller see one result.
     */
    private val mutableFavourites = MutableLiveData<Any?>()
    val favourites: LiveData<Any?> = mutableFavourites

    /**
     * On every path onResult runs before the LiveData is posted, and both get the same value:
     * data, ResultDefaults.empty() or null.
     */
    fun fetchFavouriteLines(onResult: (Any?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val call = RetrofitClient.getInstance().create(ApiStore::class.java).favouriteLines
            call.enqueue(object : Callback<ResultModel?> {
                override fun onResponse(
                    call: Call<ResultModel?>,
                    response: Response<ResultModel?>
                ) {
                    try {
                        if (response.body()!!.isSuccess) {
                            onResult(response.body()!!.data)
                            mutableFavourites.postValue(response.body()!!.data)
                        } else {
                            onResult(ResultDefaults.empty())
                            mutableFavourites.postValue(ResultDefaults.empty())
                            if (response.body()!!.userCode == "-1") {
                                EventBus.getDefault().post(BlacklistEvent())
                            } else if (response.body()!!.resultCode == "-1") {
                                EventBus.getDefault().post(LoginExpiredEvent())
                                ICSOpenVPNApplication.setLoginExpired(true)
                            }
                        }
                    } catch (e: Exception) {
                        onResult(null)
                        mutableFavourites.postValue(null)
                    }
                }

                override fun onFailure(call: Call<ResultModel?>, t: Throwable) {
                    onResult(null)
                    mutableFavourites.postValue(null)
                }
            })
        }
    }

    /**
     * Unlike the two fetches above, this one publishes nothing to LiveData; the used-link reply
     * reaches only onResult, using the same three-way mapping.
     */
    fun fetchUsedLinks(onResult: (Any?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val call = RetrofitClient.getInstance().create(ApiStore::class.java).userUsedLink
            call.enqueue(object : Callback<ResultModel?> {
                override fun onResponse(
                    call: Call<ResultModel?>,
                    response: Response<ResultModel?>
                ) {
                    try {
                        if (response.body()!!.isSuccess) {
                            onResult(response.body()!!.data)
                        } else {
                            onResult(ResultDefaults.empty())
                            if (response.body()!!.userCode == "-1") {
                                EventBus.getDefault().post(BlacklistEvent())
                            } else if (response.body()!!.resultCode == "-1") {
                                EventBus.getDefault().post(LoginExpiredEvent())
                                ICSOpenVPNApplication.setLoginExpired(true)
                            }
                        }
                    } catch (e: Exception) {
                        onResult(null)
                    }
                }

                override fun onFailure(call: Call<ResultModel?>, t: Throwable) {
                    onResult(null)
                }
            })
        }
    }

    /**
     * Makes no Retrofit call and posts no events; the ping time goes only to onResult, paired with
     * the profile so a caller pinging many profiles can tell which result is which.
     */
    fun pingProfile(profile: ServiceProfile, onResult: (ServiceProfile, Long) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Pings the host between "//" and ":" in the profile's file, as HomeFragment.pingServer
            // does; -1 when the file has no such part or the host is unreachable
            try {
                // A missing file or "//" throws into the -1 branch. For example,
                // "http://10.0.0.1:8080/ovpn/3.ovpn" pings 10.0.0.1.
                val time = NetUtils.ping(profile.file.split("//")[1].split(":")[0])
                // The result is always delivered on the main thread, whether it is a time or -1.
                withContext(Dispatchers.Main) {
                    onResult(profile, time)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    onResult(profile, -1L)
                }
            }
        }
    }

    /**
     * Echoes id back in every callback, including the empty and null outcomes, so a caller with
     * several province requests in flight can match each reply to the id it asked for. The request
     * body carries both id and vipType.
     */
    fun fetchAreaLines(id: Int, vipType: String, onResult: (Int, Any?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("id", id)
            jsonObject.addProperty("vipType", vipType)
            val call =
                RetrofitClient.getInstance().create(ApiStore::class.java).getAreaLineByProvinceId(
                    jsonObject
                )
            call.enqueue(object : Callback<ResultModel?> {
                override fun onResponse(
                    call: Call<ResultModel?>,
                    response: Response<ResultModel?>
                ) {
                    try {
                        if (response.body()!!.isSuccess) {
                            onResult(id, response.body()!!.data)
                        } else {
                            onResult(id, ResultDefaults.empty())
                            if (response.body()!!.userCode == "-1") {
                                EventBus.getDefault().post(BlacklistEvent())
                            } else if (response.body()!!.resultCode == "-1") {
                                EventBus.getDefault().post(LoginExpiredEvent())
                                ICSOpenVPNApplication.setLoginExpired(true)
                            }
                        }
                    } catch (e: Exception) {
                        onResult(id, null)
                    }
                }

                override fun onFailure(call: Call<ResultModel?>, t: Throwable) {
                    onResult(id, null)
                }

            })
        }
    }
    /**
     * Reports through onToggled(success, id, state): success is true only when the server accepts
     * the change. The third argument is add on success and !add otherwise, so a call with add =
     * true reports (true, id, true) on success and (false, id, false) on a refused reply, an
     * exception or a network error.
     */
    fun toggleFavourite(id: Int, add: Boolean, onResult: ToggleResultListener) {
        viewModelScope.launch(Dispatchers.IO) {
            val body = FavouriteDto(id)
            val api = RetrofitClient.getInstance().create(ApiStore::class.java)
            // The same FavouriteDto body goes to either endpoint, and add alone picks
            // addFavouriteCall or removeFavouriteCall.
            val call = if (add) api.addFavouriteCall(body) else api.removeFavouriteCall(body)
            call.enqueue(object : Callback<ResultModel?> {
                override fun onResponse(call: Call<ResultModel?>, response: Response<ResultModel?>) {
                    try {
                        // The !! on the next line throws for a missing body, and the catch then
                        // reports it as a failed toggle.
                        val rm = response.body()
                        if (rm!!.isSuccess) {
                            onResult.onToggled(true, id, add)
                        } else {
                            onResult.onToggled(false, id, !add)
                            // Same order as the fetches: a blacklisted user posts only
                            // BlacklistEvent, even when resultCode is also "-1".
                            if (rm.userCode == "-1") {
                                EventBus.getDefault().post(BlacklistEvent())
                            } else if (rm.resultCode == "-1") {
                                EventBus.getDefault().post(LoginExpiredEvent())
                                ICSOpenVPNApplication.setLoginExpired(true)
                            }
                        }
                    } catch (e: Exception) {
                        onResult.onToggled(false, id, !add)
                    }
                }
                override fun onFailure(call: Call<ResultModel?>, t: Throwable) {
                    // A network failure reports the same (false, id, !add) as a refused reply, so
                    // the listener can't tell the two apart.
                    onResult.onToggled(false, id, !add)
                }
            })
        }
    }
}
