/*
 * Every answer arrives in onNext. A rejected ResultModel becomes an ApiException, while a
 * successful one is converted into T with Gson and passed to onSuccess; Gson builds T from the
 * type argument found by reflection. Transport failures arrive in onError(Throwable), which turns
 * an HttpException into an error carrying its status code and anything else into NETWORK. The
 * overridable onError(ApiException) then shows the message as a toast. onSubscribe only calls
 * onStart, and onComplete does nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;

import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.model.ResultModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import retrofit2.HttpException;

/**
 * Base observer of the API calls (their answers arrive on the main thread, see RetrofitClient):
 * unwraps the answer into T, posts BlacklistEvent / LoginExpiredEvent on a rejection as
 * LineViewModel does, and routes every failure through onError(Throwable) to onError(ApiException).
 */
public abstract class ApiObserver<T> implements Observer<ResultModel> {
    private static final Gson GSON = new Gson();

    public void onStart() {
    }

    public abstract void onSuccess(T data, String msg);

    /** Shows the failure's message. */
    public void onError(ApiException e) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(ICSOpenVPNApplication.getAppContext(), e.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            onError((ApiException) e);
        } else if (e instanceof HttpException) {
            // The HTTP status code becomes the error code, paired with a fixed server-error
            // message.
            onError(new ApiException(String.valueOf(((HttpException) e).code()), "服务器异常，请稍后重试"));
        } else {
            // Any other throwable, e.g. a timeout or no connection, is reported as a NETWORK error
            // with a fixed message.
            onError(new ApiException(ApiException.NETWORK, "网络较差，请稍后重试"));
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(ResultModel result) {
        if (!result.isSuccess()) {
            // userCode is checked before resultCode, so a blocked account posts only a
            // BlacklistEvent, even when resultCode is also -1.
            if ("-1".equals(result.getUserCode())) {
                EventBus.getDefault().post(new BlacklistEvent());
            } else if ("-1".equals(result.getResultCode())) {
                EventBus.getDefault().post(new LoginExpiredEvent());
                ICSOpenVPNApplication.setLoginExpired(true);
            }
            // The cast selects the Throwable overload, so a subclass that overrides it also sees
            // server rejections.
            onError((Throwable) new ApiException(result.getResultCode(), result.getMessage()));
            return;
        }
        T data;
        try {
            // A failed Gson conversion throws a RuntimeException, which ends as a PARSE error
            // instead of escaping the callback; onSuccess stays outside the try, so errors it
            // throws are not reported as parse errors.
            data = convert(result.getData());
        } catch (RuntimeException e) {
            onError((Throwable) new ApiException(ApiException.PARSE, "数据异常"));
            return;
        }
        onSuccess(data, result.getMessage());
    }

    @Override
    public void onComplete() {
    }

    @SuppressWarnings("unchecked")
    private T convert(Object data) {
        Type type = dataType();
        // Null data, or an observer with no usable type argument, skips Gson and passes the raw
        // object through.
        if (data == null || type == Object.class) {
            return (T) data;
        }
        // Writes the already parsed data back out as a JSON tree and reads that tree as the target
        // type; e.g. a map from the answer becomes a UserBean.
        return GSON.fromJson(GSON.toJsonTree(data), type);
    }

    /** T as written in `new ApiObserver<T>() {...}`; Object when raw or a type variable. */
    private Type dataType() {
        Class<?> c = getClass();
        // Climbs to the direct subclass of ApiObserver, so a deeper subclass still finds the T
        // declared there.
        while (c.getSuperclass() != ApiObserver.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            // A type variable or wildcard cannot tell Gson what to build, so those fall back to
            // Object.
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return Object.class;
    }
}
