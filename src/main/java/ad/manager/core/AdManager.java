/*
 * Coordinates ad providers, registered ad items and the on-screen containers that ad views are
 * placed in, all from one singleton. At application attach it reads module XML from assets to get
 * provider class names, loads and initialises each provider, then forwards application and
 * activity lifecycle calls to every loaded provider. Ad requests arrive as strings that
 * AdRequestParser turns into maps: onAdCreate registers an AdItem by id and starts a load, while
 * onAdRequest, onAdShow and the close and destroy methods look that item up again by id and route
 * work to its provider or to AdCacheManager, mostly on the UI thread. Provider views come back
 * through createAdListener into per-activity FrameLayouts built by getContainer. Shared state is
 * adItems, providers, viewCache and the layout fields that showLayout and hideLayout toggle.
 */
package ad.manager.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.e.base.IInApp;
import com.rpswwa.ktrjcn;

import ad.lib.text.codec.strings.StringDecoder;
import ad.lib.text.codec.strings.TextDecoder;
import ad.manager.base.app.config.ConfigManager;
import ad.manager.base.app.device.DeviceInfo;
import ad.manager.base.app.lifecycle.ActivityTracker;
import ad.manager.base.app.report.ReportHelper;
import ad.manager.base.common.hook.HookRegistry;
import ad.manager.base.common.hook.api.AdInterceptor;
import ad.manager.base.common.hook.api.AdNotice;
import ad.manager.base.common.hook.api.IUpdateStrategy;
import ad.manager.base.common.singleton.BaseSingleton;
import ad.manager.base.common.util.AssetUtil;
import ad.manager.base.common.util.LogUtil;
import ad.manager.base.common.util.MainHandler;
import ad.manager.base.common.util.UiThread;
import ad.manager.core.request.AdRequestParser;
import ad.manager.core.status.AdStatusItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class AdManager extends BaseSingleton {

    /**
     * Containers for each activity, keyed by the activity's hashCode as a string and then by
     * container name. getContainer fills an entry and activityOnDestroy removes it. Several names
     * can map to the same FrameLayout.
     */
    public ConcurrentHashMap<String, HashMap<String, FrameLayout>> viewCache = new ConcurrentHashMap<>();
    public Application application = null;
    /**
     * Filled only by loadProvider, and only with providers whose init returned true. findProvider
     * scans it in insertion order, so the first match by name wins.
     */
    public List<AdProvider> providers = new ArrayList<>();
    /**
     * Registered items keyed by AdItem id. onAdCreate adds to it; closeOverflowAds and removeAd
     * take items out.
     */
    public ConcurrentHashMap<Integer, AdItem> adItems = new ConcurrentHashMap<>();
    /**
     * Stays -1 until getContainer first builds a set of containers for an activity. After that it
     * holds either three fifths of the longer screen side or MATCH_PARENT, and it is also used as
     * a width.
     */
    public int bannerHeight = -1;
    /**
     * Static, so every instance shares it. loadClassNames clears it and refills it without
     * duplicates, and loadProviders reads it in that order.
     */
    public static final List<String> classNames = new ArrayList<>();
    /**
     * 1 means the layout is treated as shown and 0 as hidden. showLayout and hideLayout set it
     * before their UI work runs and return early when it already has the target value. Because it
     * starts at 1, a first showLayout call does nothing.
     */
    public int layoutState = 1;
    /**
     * Picks how the layout methods hide and restore a container. With 1 they only resize it,
     * between 1x1 and its stored size. With 2 they resize it and change its visibility. With any
     * other value they change only its visibility.
     */
    public int layoutMode = 0;
    public boolean enabled = true;
    // -3 means no width has been saved yet
    public int layoutWidth = -3;

    public AdManager() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Step order matters here. The application must be stored first because loadClassNames reads
     * assets through it, and class names must be loaded before loadProviders reads them. Providers
     * get the attach callback before the optional update check runs and before the request parser
     * is initialised.
     */
    public void applicationAttachBaseContext(Application
                                                     application, Context base) {
        this.application = application;
        loadClassNames();
        loadProviders();
        if (providers.size() > 0) {
            for (int i = 0; i < providers.size(); ++i) {
                providers.get(i).applicationAttachBaseContext(application, base);
            }
        }
        // The update strategy is an optional hook. When it is null the check is skipped.
        IUpdateStrategy updateStrategy = HookRegistry.checkUpdateStrategy;
        if (updateStrategy != null) {
            updateStrategy.check();
        }
        AdRequestParser.init();
    }

    /**
     * Stores the application again and forwards onCreate to each loaded provider in list order.
     */
    public void applicationOnCreate(Application application) {
        this.application = application;
        if (providers.size() > 0) {
            for (int i = 0; i < providers.size(); ++i) {
                providers.get(i).applicationOnCreate(application);
            }
        }
    }

    public void activityOnCreate(Activity activity) {
    }

    /**
     * Forwards resume to every non-null provider. The activity argument is not used, so providers
     * are told about any activity resuming.
     */
    public void activityOnResume(Activity activity) {
        LogUtil.d(TextDecoder.decode(new byte[]{}, 107), StringDecoder.decode(new byte[]{}, 100));
        Iterator<AdProvider> it = providers.iterator();
        while (it.hasNext()) {
            AdProvider provider = it.next();
            if (provider != null) {
                provider.onResume();
            }
        }
    }

    public void activityOnPause(Activity activity) {
        Iterator<AdProvider> it = providers.iterator();
        while (it.hasNext()) {
            AdProvider provider = it.next();
            if (provider != null) {
                provider.onPause();
            }
        }
    }

    /**
     * After forwarding destroy to providers, drops this activity's cached containers. If the entry
     * stayed, a later activity with the same hashCode would get containers attached to the
     * destroyed one.
     */
    public void activityOnDestroy(Activity activity) {
        Iterator<AdProvider> it = providers.iterator();
        while (it.hasNext()) {
            AdProvider provider = it.next();
            if (provider != null) {
                provider.onDestroy();
            }
        }
        String key = "" + activity.hashCode();
        if (viewCache.containsKey(key)) {
            viewCache.remove(key);
        }
    }

    /**
     * Returns the shared instance from BaseSingleton's registry and casts it to this class.
     */
    public static AdManager getInstance() {
        return (AdManager) BaseSingleton.getInstance(AdManager.class);
    }

    /**
     * Returns false for a null status item or a null inner item, and also when anything in the try
     * throws, since the exception is swallowed. Otherwise it reports the incoming item's extras
     * unless the type matches a decoded constant, merges the item into the registered one of the
     * same id, prunes when needed and schedules the delayed check. The result comes from
     * AdCacheManager.showLoaded.
     */
    public boolean onAdLoaded(AdStatusItem adStatusItem, AdListener listener) {
        if (adStatusItem != null && adStatusItem.getAdItem() != null) {
            try {
                AdItem item = adStatusItem.getAdItem();
                AdItem temp = getAdItem(item.getId());
                HashMap<String, String> extra = item.getExtra();
                if (!item.getType().equals(TextDecoder.decode(new byte[]{}, 98))) {
                    ReportHelper.report(extra);
                }
                if (temp != null) {
                    temp.update(item);
                }
                // Pruning only starts when more than 30 items are registered, for example at 31.
                // Since it removes only closed or failed items, the map can stay above 30.
                if (adItems.size() > 30) {
                    closeOverflowAds();
                }

                LogUtil.d(StringDecoder.decode(new byte[]{}, 224), TextDecoder.decode(new byte[]{}, 1) +
                        item);
                scheduleAutoClose(item);
                return AdCacheManager.getInstance().showLoaded(adStatusItem, listener);
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Acts only for two item types matched by decoded constants. The task posted 2000 ms later on
     * the main handler calls checkAdClass and ignores its result. No item state changes here.
     */
    public final void scheduleAutoClose(AdItem item) {
        if (item != null) {
            String type = item.getType();
            if (type.equals(TextDecoder.decode(new byte[]{}, 186)) || type.equals(TextDecoder.decode(new byte[]{}, 167))) {
                MainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAdClass();
                    }
                }, 2000L);
            }
        }
    }

    /**
     * Holds the instance lock while it releases and unregisters every item whose state is closed
     * or failed. Removing through the key iterator is allowed on a ConcurrentHashMap, and that
     * iterator is weakly consistent, so puts from other threads do not make it throw.
     */
    public void closeOverflowAds()
    {
        synchronized (this)
        {
            Iterator<Integer> iterator = adItems.keySet().iterator();
            while(iterator.hasNext())
            {
                Integer key = iterator.next();
                AdItem item = adItems.get(key);
                if (item != null)
                {
                    if(item.getState() == AdItem.STATE_CLOSED || item.getState() == AdItem.STATE_FAILED)
                    {
                        item.release();
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void onAdEvent(final String adRequest, final int event) {

    }

    /**
     * If the request string does not parse, nothing is registered and nothing loads. Otherwise the
     * item is put into adItems under the lock, and provider lookup and loading are handed to the
     * UI thread. The item is therefore findable by id before its load starts.
     */
    public void onAdCreate(final String adRequest) {
        final AdItem item = new AdItem();
        if (item.parse(adRequest)) {
            synchronized (this)
            {
                adItems.put(item.getId(), item);
                UiThread.run(new Runnable() {
                    @Override
                    public void run() {
                        String name = item.getProviderName();
                        AdProvider provider = findProvider(name);
                        if (provider != null) {
                            // For positions matched by these decoded constants, a loaded result is
                            // cached in AdCacheManager under the item id. That cache is where
                            // getProviderForAd and the open paths find it later. Items at other
                            // positions get no callback here.
                            if (item.getPosition().equals(StringDecoder.decode(new byte[]{}, 179)) || item.getPosition().equals(StringDecoder.decode(new byte[]{}, 72)) || item.getPosition().contains(StringDecoder.decode(new byte[]{}, 107)) || item.getPosition().equals(TextDecoder.decode(new byte[]{}, 231))) {
                                item.setCallback(new AdItem.Callback() {
                                    @Override
                                    public void onLoaded(AdStatusItem statusItem) {
                                        AdCacheManager.getInstance().put(item.getId(), statusItem);
                                        String val = StringDecoder.decode(new byte[]{}, 219) + item.getId();
                                        LogUtil.d(TextDecoder.decode(new byte[]{}, 142), val);
                                    }

                                    @Override
                                    public void onError(String code, String message) {
                                        String val = StringDecoder.decode(new byte[]{}, 26) + item.getId();
                                        LogUtil.d(TextDecoder.decode(new byte[]{}, 235), val);
                                    }
                                });
                            }
                            // Marks the item as loading before the provider starts, so any
                            // provider callback sees that state, then counts the load against the
                            // item's position.
                            item.onLoadStart();
                            provider.loadAD(item);
                            AdRecorder.getInstance().recordLoad(item.getPosition());
                        } else {
                            // With no provider of that name, the item reports a load error with an
                            // empty code and a message that ends with the provider name.
                            item.onLoadError("", StringDecoder.decode(new byte[]{}, 79) + name);
                            String val = StringDecoder.decode(new byte[]{}, 218) + name;
                            LogUtil.d(TextDecoder.decode(new byte[]{}, 109), val);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the item by id, and also updates its extra data from the map when findAdItem's size
     * rule allows it.
     */
    public final AdItem getAdById(HashMap<String, String> map) {
        return findAdItem(map, true);
    }

    /**
     * Returns null for a null or empty string without parsing. Otherwise the string is parsed into
     * a map and looked up through the overload above.
     */
    public AdItem getAdById(String adID) {
        if (TextUtils.isEmpty(adID)) {
            return null;
        } else {
            return getAdById(AdRequestParser.parse(adID));
        }
    }

    public boolean isAdReady(AdItem item) {
        return AdCacheManager.getInstance().isReady(item);
    }

    /**
     * Negative ids return null without touching the map. Any other id is autoboxed and looked up,
     * so an unknown id also gives null.
     */
    public AdItem getAdItem(int adID) {
        if (adID < 0) {
            return null;
        } else {
            return adItems.get(adID);
        }
    }

    /**
     * The id comes from the map under a decoded key and goes through Integer.parseInt, so a
     * non-numeric id throws NumberFormatException back to the caller. Extra data is updated only
     * when asked and when the map has more than five entries. A six-entry map updates the found
     * item, while a five-entry map does not.
     */
    public final AdItem findAdItem(HashMap<String, String> adRequest, boolean updateExtraData) {
        if (adRequest == null)
        {
            return null;
        }
        String adID = adRequest.get(StringDecoder.decode(new byte[]{}, 16));
        if (adID == null)
        {
            return null;
        }
        else {
            AdItem item = adItems.get(Integer.parseInt(adID));

            if (updateExtraData && item != null && adRequest.size() > 5)
            {
                item.updateExtraData(adRequest);
            }

            return item;
        }
    }

    /**
     * Returns the AdStatusItem cached in AdCacheManager under the item's id, or null when nothing
     * is cached. When one is found, the given item is bound into the cached status item's own
     * AdItem before it is returned.
     */
    public AdStatusItem getProviderForAd(AdItem item) {
        if (item != null) {
            String msg = TextDecoder.decode(new byte[]{}, 165) + item.getId() + TextDecoder.decode(new byte[]{}, 240) + item.getPosition();
            LogUtil.w(StringDecoder.decode(new byte[]{}, 250), msg);
            AdStatusItem statusItem = (AdStatusItem) AdCacheManager.getInstance().get(item.getId());
            if (statusItem != null) {
                statusItem.getAdItem().bind(item);
            }
            return statusItem;
        } else {
            LogUtil.d(TextDecoder.decode(new byte[]{}, 48), StringDecoder.decode(new byte[]{}, 131));
            return null;
        }
    }

    /**
     * Returns 0 for a negative or unregistered id, otherwise the registered item's status.
     */
    public int getAdStatus(int adID)
    {
        AdItem item = getAdItem(adID);
        if(item != null)
        {
            return item.getStatus();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Same as requestAd with zero size and zero ids.
     */
    public AdStatusItem createAdStatusItem(String providerName) {
        AdStatusItem statusItem = requestAd(providerName, 0, 0, 0, 0);
        return statusItem;
    }

    /**
     * Passes the key, size and ids to ktrjcn.DbkCJo and parses the string it returns. A fresh,
     * unregistered AdItem is built only when the parsed map contains a decoded key, and its cached
     * status is returned. Otherwise it logs the key and returns null.
     */
    public AdStatusItem requestAd(final String adKey, final int w, final int h, int pid, int tid) {
        final HashMap<String, String> newMap = AdRequestParser.parse(ktrjcn.DbkCJo(adKey, w, h, pid, tid, 0));

        if (newMap.containsKey(StringDecoder.decode(new byte[]{}, 197))) {
            return getProviderForAd(new AdItem(newMap));
        } else {
            String msg = StringDecoder.decode(new byte[]{}, 231) + adKey;
            LogUtil.d(TextDecoder.decode(new byte[]{}, 82), msg);
            return null;
        }
    }

    /**
     * Unknown ids are ignored without a log. For a known item, extra data may be updated twice:
     * once inside findAdItem when the map has more than five entries, and again unconditionally
     * here. The open then runs on the UI thread with a new listener.
     */
    public void onAdRequest(String adRequest) {
        final HashMap<String, String> newMap = AdRequestParser.parse(adRequest);

        final AdItem item = getAdById(newMap);
        if (item != null)
        {
            item.updateExtraData(newMap);
            synchronized (this)
            {
                UiThread.run(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            openAdInternal(item, createAdListener(item));
                                        }
                                    }
                );
            }
        }
    }

    public void onAdClose(String adRequest) {
    }

    /**
     * Passes the raw click request string on to AdCacheManager without parsing it.
     */
    public void onAdClick(String adRequest) {
        sendMessage(adRequest);
    }

    public void sendMessage(String message)
    {
        AdCacheManager.getInstance().sendMessage(message);
    }

    /**
     * For a registered item, asks its provider on the UI thread to check the ad. A missing
     * provider is only logged.
     */
    public void onAdShow(String adRequest) {
        final HashMap<String, String> newMap = AdRequestParser.parse(adRequest);
        final AdItem item = getAdById(newMap);
        if (item != null)
        {
            synchronized (this)
            {
                UiThread.run(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String providerName = item.getProviderName();
                        AdProvider provider = findProvider(providerName);
                        if(provider != null)
                        {
                            provider.checkAD(item);
                        }
                        else
                        {
                            String msg = StringDecoder.decode(new byte[]{}, 139) + providerName;
                            LogUtil.d(StringDecoder.decode(new byte[]{}, 146), msg);
                        }
                    }
                });
            }
        }
    }


    /**
     * Tries each collected class name in order. A name whose class fails to load or to initialise
     * is skipped and does not stop the rest.
     */
    public void loadProviders() {
        for (String name : classNames) {
            loadProvider(name);
        }

    }

    /**
     * Each module string from assets is parsed as XML, and the text of the first element with a
     * decoded tag name becomes a class name unless it is already listed. One parse failure ends
     * the loop through the catch, keeping only the names gathered before it. The bytes come from
     * String.getBytes, so the platform default charset is used.
     */
    public void loadClassNames() {
        classNames.clear();

        try {
            List<String> modules = AssetUtil.readModules(this.application,
                    ConfigManager.getInstance().getValue(TextDecoder.decode(new byte[]{}, 107)));
            String tag = TextDecoder.decode(new byte[]{}, 49);
            LogUtil.i(tag, TextDecoder.decode(new byte[]{}, 43) + modules.size());

            for (int i = 0; i < modules.size(); i++) {
                String module = modules.get(i);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();
                InputStream stream = new ByteArrayInputStream(module.getBytes());
                Document doc = db.parse(stream);
                Element dom = doc.getDocumentElement();
                if (dom != null) {
                    Element classNameElement = (Element) dom.getElementsByTagName(TextDecoder.decode(new byte[]{}, 48)).item(0);
                    if (classNameElement != null && !classNames.contains(classNameElement.getTextContent())) {
                        classNames.add(classNameElement.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null name is ignored. The loaded class must be assignable to AdProvider and is built with
     * its no-argument constructor. The instance is kept only if init returns true for the current
     * activity, which may be null this early. Any failure, including a null class loader reaching
     * loadClass, is caught and printed.
     */
    public final void loadProvider(String className) {
        if (className == null) {
            return;
        }

        ClassLoader loader = AdManager.class.getClassLoader();
        try {
            assert loader != null;
            Class<AdProvider> provider = AdProvider.class;
            Class<?> clazz = loader.loadClass(className);
            if (provider.isAssignableFrom(clazz)) {
                AdProvider providerInstance = (AdProvider) clazz.newInstance();
                if (providerInstance.init(getCurrentActivity())) {
                    providers.add(providerInstance);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Both optional hooks are notified before the provider is looked up, so they fire even when no
     * provider matches. Returns true as soon as the load is posted to the UI thread, not when it
     * finishes. Returns false when no provider has that name, matched without regard to case.
     */
    public boolean handleAdRequest(final AdRequest request) {
        AdInterceptor interceptor = HookRegistry.interceptor;
        if (interceptor != null) {
            interceptor.onAdRequest();
        }
        AdNotice notice = HookRegistry.notice;
        if (notice != null) {
            notice.onAdRequest();
        }
        final AdProvider provider = findProvider(request.getProviderName());
        if (provider != null) {
            UiThread.run(new Runnable() {
                @Override
                public void run() {
                    provider.loadAdSource(request);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first non-null provider whose name matches without regard to case. A null name
     * never matches, because equalsIgnoreCase(null) is false, so it yields null.
     */
    public AdProvider findProvider(String name) {
        Iterator<AdProvider> it = providers.iterator();
        while (it.hasNext()) {
            AdProvider provider = it.next();
            if (provider != null && provider.getName().equalsIgnoreCase(name)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * The listener asks for the current activity each time it is called, not once at creation. A
     * view that arrives for certain positions or types marks the item's view as added before the
     * view goes into the named container.
     */
    public AdListener createAdListener(final AdItem item) {
        return new AdBaseListener() {
            @Override
            public Activity getActivity() {
                return getCurrentActivity();
            }

            @Override
            public void onAddView(View view, String position) {
                if (item != null && (item.getPosition().equals(StringDecoder.decode(new byte[]{}, 210)) ||
                        item.getPosition().equals(TextDecoder.decode(new byte[]{}, 227)) || item.getType().equals(StringDecoder.decode(new byte[]{}, 147)))) {
                    item.onViewAdded();
                }
                AdManager.getInstance().addViewToContainer(view, position);
            }
        };
    }

    /**
     * Unlike closeAdWithId, this lookup never updates extra data. The close happens on the calling
     * thread, at once or after delayTime as the item's closeDelayed applies it.
     */
    public void closeAdById(String adKey, boolean takesEffectImmediately, int delayTime) {
        AdItem item = findAdItem(AdRequestParser.parse(adKey), false);
        if (item != null) {
            if (takesEffectImmediately)
            {
                item.close();
            } else {
                item.closeDelayed(delayTime);
            }
        }
    }

    /**
     * Looks the item up, updating extras under findAdItem's size rule, then runs closeAd on the UI
     * thread. Unknown ids do nothing.
     */
    public void closeAdWithId(String adID) {
        final AdItem item = getAdById(AdRequestParser.parse(adID));
        if (item != null) {
            synchronized (this) {
                UiThread.run(new Runnable() {
                    @Override
                    public void run() {
                        closeAd(item);
                    }
                });
            }
        }
    }

    /**
     * The item's destroy hook and AdContext are told before the provider lookup, so they run even
     * when the provider is missing. The cache is cleared only for two decoded positions, and
     * pruning follows. Any Throwable on the UI thread is caught and only logged.
     */
    public void destroyAd(String adID) {
        final AdItem item = getAdById(AdRequestParser.parse(adID));
        if (item != null) {
            item.onDestroy();
            AdContext.getInstance().onAdDestroyed(item);
        } else {
            return;
        }
        final AdProvider provider = findProvider(item.getProviderName());
        if (provider != null)
        {
            UiThread.run(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String type = item.getPosition();
                        if(type.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, 155)) || type.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, 53)))
                        {
                            AdCacheManager.getInstance().remove(item.getId());
                        }
                        provider.clearTimeOutAd(item);
                        closeOverflowAds();
                    } catch (Throwable e)
                    {
                        LogUtil.i(TextDecoder.decode(new byte[]{}, 249), StringDecoder.decode(new byte[]{}, 138));
                    }

                }
            });
        }
    }

    /**
     * Merges the passed item into the registered one and closes through the provider, except in
     * two cases that close the cached entry in AdCacheManager instead. The first is when the
     * position matches either of two decoded names. The second is when it matches a third name and
     * a cached status exists for the item. With that third position and no cached status, the
     * provider path is taken.
     */
    public void closeAd(AdItem item) {
        String msg = StringDecoder.decode(new byte[]{}, 100) + item;
        LogUtil.d(TextDecoder.decode(new byte[]{}, 40), msg);
        AdItem temp = getAdItem(item.getId());
        if (temp != null) {
            temp.update(item);
            String providerName = temp.getProviderName();
            AdProvider provider = findProvider(providerName);
            String tipsMsg = StringDecoder.decode(new byte[]{}, 7) + providerName + StringDecoder.decode(new byte[]{}, 153) + item.getAdKey() + StringDecoder.decode(new byte[]{}, 21) + item.getPosition() + StringDecoder.decode(new byte[]{}, 47) + item.getType();
            LogUtil.d(StringDecoder.decode(new byte[]{}, 96), tipsMsg);
            if (!temp.getPosition().equalsIgnoreCase(StringDecoder.decode(new byte[]{}, 179)) && !TextUtils.equals(temp.getPosition(), TextDecoder.decode(new byte[]{}, 44))
                    && (!TextUtils.equals(temp.getPosition(), TextDecoder.decode(new byte[]{}, 83)) || getProviderForAd(item) == null)) {
                if (provider != null) {
                    provider.closeAD(temp);
                } else {
                    String msg2 = TextDecoder.decode(new byte[]{}, 14) + providerName;
                    LogUtil.d(StringDecoder.decode(new byte[]{}, 144), msg2);
                }
            } else {
                AdCacheManager.getInstance().closeCached(temp.getId());
            }
        }
    }

    /**
     * Unregisters the item if present, drops its cache entry for two decoded positions, and always
     * releases it, even when it was not registered.
     */
    public void removeAd(AdItem item) {
        if (item != null) {
            int itemid = item.getId();
            if (adItems.containsKey(itemid))
            {
                adItems.remove(itemid);
            }

            String type = item.getPosition();
            if (type.equalsIgnoreCase(TextDecoder.decode(new byte[]{}, 174)) || type.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, 219)))
            {
                AdCacheManager.getInstance().remove(itemid);
            }
            item.release();
        }
    }

    /**
     * Without a container, for example when no activity is available, the view is dropped. Views
     * at two decoded positions are added on top of existing children, while every other position
     * clears the container first.
     */
    public void addViewToContainer(View view, String position) {
        FrameLayout container = getContainer(position);
        if (container != null) {
            if (!TextDecoder.decode(new byte[]{}, 30).equals(position) && !TextDecoder.decode(new byte[]{}, 57).equals(position))
                container.removeAllViews();
            if (TextDecoder.decode(new byte[]{}, 83).equals(position) || TextDecoder.decode(new byte[]{}, 188).equals(position)) {
                try {
                    // The cast throws ClassCastException when the view has params of another
                    // layout type. That is caught and logged, and the view is still added below.
                    // Views with no params get full width, wrapped height and centred gravity.
                    FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    if (mLayoutParams == null) {
                        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        mLayoutParams.gravity = Gravity.CENTER;
                    }
                    view.setLayoutParams(mLayoutParams);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtil.w(TextDecoder.decode(new byte[]{}, 211), msg);
                }
            } else if (StringDecoder.decode(new byte[]{}, 99).equals(position) || StringDecoder.decode(new byte[]{}, 17).equals(position)) {
                // Setting any click listener makes the view clickable, so taps on it are consumed
                // here and do not reach views underneath.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // When the view already has a parent, that parent is what gets added to the container.
            View vv = (View) (view.getParent() != null ? view.getParent() : view);
            container.addView(vv);
        }
    }


    /**
     * Returns null when there is no activity, and for two decoded names when the activity does not
     * implement IInApp. The first call for an activity builds five full-screen-stacked containers,
     * registered under several alias names, and caches them. A name not among those, on this call
     * or later, gets its own full-screen container created and cached. Every container is added on
     * top of the activity content in creation order.
     */
    public FrameLayout getContainer(String containerName) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return null;
        }

        if ((containerName.equals(TextDecoder.decode(new byte[]{}, 223)) || containerName.equals(StringDecoder.decode(new byte[]{}, 65))) && !(activity instanceof IInApp)) {
            return null;
        }
        String key = "" + activity.hashCode();
        HashMap<String, FrameLayout> mapGroup = viewCache.get(key);
        if (mapGroup != null) {
            if (mapGroup.containsKey(containerName)) {
                return mapGroup.get(containerName);
            }
        } else {
            mapGroup = new HashMap<String, FrameLayout>();

            FrameLayout logoContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            logoContainer.setTag(TextDecoder.decode(new byte[]{}, 173));
            activity.addContentView(logoContainer, layoutParams);
            mapGroup.put(TextDecoder.decode(new byte[]{}, 44), logoContainer);

            FrameLayout bannerContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bannerContainer.setTag(StringDecoder.decode(new byte[]{}, 207));
            activity.addContentView(bannerContainer, bannerLayoutParams);
            mapGroup.put(StringDecoder.decode(new byte[]{}, 49), bannerContainer);
            mapGroup.put(TextDecoder.decode(new byte[]{}, 192), bannerContainer);

            FrameLayout smallIconContainer = new FrameLayout(activity);
            smallIconContainer.setTag(StringDecoder.decode(new byte[]{}, 20));

            // Swaps the dimensions so width is always the longer side and the result does not
            // depend on orientation.
            Display display = ((WindowManager) activity.getSystemService(TextDecoder.decode(new byte[]{}, 121)))
                    .getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            if (width < height) {
                int x = width;
                width = height;
                height = x;
            }
            // Example: a 1920x1080 screen gives a ratio of 0.5625, so the height is MATCH_PARENT
            // unless the banner mode is 0, in which case it is 1920*3/5 = 1152. A 1000x900 screen
            // gives 0.9, above 0.8, so the height is 600. The integer division truncates.
            if ((float) height / width > 0.8 || DeviceInfo.getInstance().getBannerMode() == 0) {
                bannerHeight = width * 3 / 5;
            } else {
                bannerHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            String msg = StringDecoder.decode(new byte[]{}, 185) + bannerHeight + TextDecoder.decode(new byte[]{}, 199) + outMetrics.heightPixels;
            LogUtil.d(StringDecoder.decode(new byte[]{}, 225), msg);

            // The value computed above is used here as the width, not the height, of the small
            // icon container.
            FrameLayout.LayoutParams smallIconLayoutParams = new FrameLayout.LayoutParams(bannerHeight, FrameLayout.LayoutParams.WRAP_CONTENT);
            smallIconLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(smallIconContainer, smallIconLayoutParams);

            mapGroup.put(StringDecoder.decode(new byte[]{}, 38), smallIconContainer);
            mapGroup.put(StringDecoder.decode(new byte[]{}, 29), smallIconContainer);

            FrameLayout iconContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            iconContainer.setTag(TextDecoder.decode(new byte[]{}, 83));
            activity.addContentView(iconContainer, iconLayoutParams);
            mapGroup.put(TextDecoder.decode(new byte[]{}, 11), iconContainer);
            mapGroup.put(StringDecoder.decode(new byte[]{}, 97), iconContainer);

            FrameLayout exitADContainer = new FrameLayout(activity);
            FrameLayout.LayoutParams exitADLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            exitADContainer.setTag(TextDecoder.decode(new byte[]{}, 183));
            activity.addContentView(exitADContainer, exitADLayoutParams);
            mapGroup.put(StringDecoder.decode(new byte[]{}, 76), exitADContainer);
            mapGroup.put(StringDecoder.decode(new byte[]{}, 6), exitADContainer);

            viewCache.put(key, mapGroup);
            if (mapGroup.get(containerName) != null) {
                return mapGroup.get(containerName);
            }
        }
        // Reached for any name not in the default set. The new container is tagged with its own
        // name.
        FrameLayout bannerContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerContainer.setTag(containerName);
        activity.addContentView(bannerContainer, bannerLayoutParams);
        mapGroup.put(containerName, bannerContainer);
        viewCache.put(key, mapGroup);
        return bannerContainer;
    }

    /**
     * Hides a container on the UI thread. With layoutMode 1 it shrinks it to 1x1; with any other
     * mode it makes it INVISIBLE. The params are assumed non-null because addContentView assigns
     * them.
     */
    public void showBannerContainers() {
        UiThread.run(new Runnable() {
            public void run() {
                FrameLayout layout = getContainer(StringDecoder.decode(new byte[]{}, 78));
                String mode = TextDecoder.decode(new byte[]{}, 185) + layoutMode;
                Log.i(TextDecoder.decode(new byte[]{}, 141), mode);
                if (layout != null) {
                    if (layoutMode != 1) {
                        layout.setVisibility(View.INVISIBLE);
                    } else {
                        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                        layoutParams.height = 1;
                        layoutParams.width = 1;
                        layout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Reverses the hiding above: with layoutMode 1 it restores MATCH_PARENT size, otherwise it
     * makes the container visible. If the container then holds children while layoutState is 1,
     * hideLayout is called.
     */
    public void showContainer() {
        UiThread.run(new Runnable() {
            public void run() {
                FrameLayout layout = getContainer(TextDecoder.decode(new byte[]{}, 217));
                if (layout != null) {
                    if (layoutMode != 1) {
                        layout.setVisibility(View.VISIBLE);
                        layout.requestLayout();
                    } else {
                        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        layout.setLayoutParams(layoutParams);
                    }
                    if (layout.getChildCount() > 0 && getLayoutState() == 1) {
                        hideLayout();
                    }
                }
            }
        });
    }

    /**
     * The state is set to 1 before the UI work is posted. If the banner or small icon container
     * holds any child, hideLayout runs, which sets the state back to 0, and nothing is restored.
     * Otherwise the game container is restored: modes 1 and 2 restore its width, and modes other
     * than 1 also make it visible.
     */
    public void showLayout() {
        if (layoutState == 1) {
            return;
        }
        LogUtil.d(TextDecoder.decode(new byte[]{}, 34), TextDecoder.decode(new byte[]{}, 190));
        layoutState = 1;
        UiThread.run(new Runnable() {
            public void run() {
                FrameLayout bannerLayout = getContainer(TextDecoder.decode(new byte[]{}, 2));
                FrameLayout smallIconLayout = getContainer(StringDecoder.decode(new byte[]{}, 16));

                // 有任何一个容器不为空就隐藏广告栏
                if ((bannerLayout != null && bannerLayout.getChildCount() > 0) || (smallIconLayout != null && smallIconLayout.getChildCount() > 0)) {
                    hideLayout();
                    return;
                }
                FrameLayout gameLayout = getContainer(StringDecoder.decode(new byte[]{}, 106));
                if (gameLayout != null) {
                    if (layoutMode != 1) {
                        if (layoutMode == 2) {
                            FrameLayout.LayoutParams
                                    mLayoutParams = (FrameLayout.LayoutParams) gameLayout.getLayoutParams();
                            // Restores the width hideLayout saved, or bannerHeight when none is
                            // saved, then clears the saved value. Example: after a hide saved 720,
                            // this sets 720 and resets the saved value to -3, so a later show
                            // without a hide uses bannerHeight.
                            mLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            mLayoutParams.width = layoutWidth != -3 ?
                                    layoutWidth : bannerHeight;
                            layoutWidth = -3;
                            gameLayout.setLayoutParams(mLayoutParams);
                        }
                        gameLayout.setVisibility(View.VISIBLE);

                    } else {
                        FrameLayout.LayoutParams
                                mLayoutParams = (FrameLayout.LayoutParams) gameLayout.getLayoutParams();
                        String mLayoutParamsInfo = TextDecoder.decode(new byte[]{}, 62) + bannerHeight + TextDecoder.decode(new byte[]{}, 144) + mLayoutParams.width + StringDecoder.decode(new byte[]{}, 0) + layoutWidth;
                        LogUtil.d(StringDecoder.decode(new byte[]{}, 253), mLayoutParamsInfo);
                        mLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        mLayoutParams.width = layoutWidth != -3 ? layoutWidth : bannerHeight;
                        layoutWidth = -3;
                        gameLayout.setLayoutParams(mLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * The check comes after the first log, so a call on an already hidden layout still logs once.
     * The state is set to 0 before the UI work is posted.
     */
    public void hideLayout() {
        LogUtil.d(StringDecoder.decode(new byte[]{}, 25), StringDecoder.decode(new byte[]{}, 68));
        if (layoutState == 0) {
            return;
        }
        LogUtil.d(StringDecoder.decode(new byte[]{}, 252), StringDecoder.decode(new byte[]{}, 241));
        layoutState = 0;
        UiThread.run(new Runnable() {
            public void run() {
                FrameLayout layout = getContainer(TextDecoder.decode(new byte[]{}, 184));
                if (layout != null) {
                    if (layoutMode != 1) {
                        if (layoutMode == 2) {
                            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                            // The width is saved only when none is already saved. Repeated hides
                            // therefore keep the original width rather than the 1 set below.
                            if (layoutWidth == -3) {
                                layoutWidth = layoutParams.width;
                            }
                            layoutParams.height = 1;
                            layoutParams.width = 1;
                            layout.setLayoutParams(layoutParams);
                        }
                        layout.setVisibility(View.GONE);
                    } else {
                        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                        if (layoutWidth == -3) {
                            layoutWidth = layoutParams.width;
                        }
                        layoutParams.height = 1;
                        layoutParams.width = 1;
                        layout.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Prefers the top activity from ActivityTracker and falls back to AdContext's last activity.
     * The result can still be null, and callers such as getContainer handle that.
     */
    public Activity getCurrentActivity() {
        Activity mCurrentActivity = ActivityTracker.getInstance().getTopActivity();
        if (mCurrentActivity != null) {
            String msg = StringDecoder.decode(new byte[]{}, 158) + mCurrentActivity.getLocalClassName();
            LogUtil.i(StringDecoder.decode(new byte[]{}, 76), msg);
        }
        if (mCurrentActivity == null)
        {
            mCurrentActivity = AdContext.getInstance().getLastActivity();
        }
        return mCurrentActivity;
    }

    /**
     * Static accessor for the layout mode of the given instance.
     */
    public static int getLayoutMode(AdManager manager) {
        int value = manager.layoutMode;
        return value;
    }

    /**
     * Static accessor for the banner height of the given instance; it is -1 until containers are
     * first built.
     */
    public static int getBannerHeight(AdManager manager) {
        int value = manager.bannerHeight;
        return value;
    }

    /**
     * Static accessor for the saved width; -3 means none is saved.
     */
    public static int getLayoutWidth(AdManager manager) {
        int value = manager.layoutWidth;
        return value;
    }

    /**
     * Writes the saved width directly and returns the value written.
     */
    public static int setLayoutWidth(AdManager manager, int width) {
        manager.layoutWidth = width;
        return width;
    }

    /**
     * Fails with false when the interceptor is enabled, wants the item's key and the item does not
     * ignore interception. The item's open error is set and its failure listeners are notified.
     * The passed item only supplies the id and new data; all work is done on the registered item
     * of the same id. An unregistered id just logs and returns false.
     */
    public boolean openAdInternal(final AdItem item, final AdListener listener) {
        AdInterceptor interceptor = HookRegistry.interceptor;
        if (interceptor != null && interceptor.isEnabled() && interceptor.shouldIntercept(item.getAdKey()) && !item.isIgnoreIntercept()) {
            item.setOpenError(TextDecoder.decode(new byte[]{}, 34), "");
            LogUtil.i(StringDecoder.decode(new byte[]{}, 250), StringDecoder.decode(new byte[]{}, 213));
            item.notifyOpenFailed();
            return false;
        } else {
            final AdItem oldItem = getAdItem(item.getId());
            if (oldItem != null) {
                HashMap<String, String> extra = oldItem.getExtra();
                // Reports the registered item's extras, not the incoming item's as onAdLoaded
                // does, and does so before the merge.
                if (!item.getType().equals(StringDecoder.decode(new byte[]{}, 127))) {
                    ReportHelper.report(extra);
                }
                oldItem.update(item);

                final String name = oldItem.getProviderName();
                if (adItems.size() > 30) {
                    closeOverflowAds();
                }
                String msg = StringDecoder.decode(new byte[]{}, 68) + oldItem;
                LogUtil.d(TextDecoder.decode(new byte[]{}, 98), msg);
                scheduleAutoClose(oldItem);
                final AdProvider provider = findProvider(name);

                String adType = oldItem.getPosition();

                // Runs before the provider check, so the container gravity changes even when the
                // open then fails for lack of a provider.
                applyLayoutGravity(oldItem);

                // With no provider, the cached status for the id is dropped as well as the error
                // being set.
                if (provider == null) {
                    oldItem.setOpenError("", StringDecoder.decode(new byte[]{}, 171) + name);
                    LogUtil.d(TextDecoder.decode(new byte[]{}, 66), TextDecoder.decode(new byte[]{}, 84) + name);
                    AdCacheManager.getInstance().remove(oldItem.getId());
                    return false;
                } else if (adType.equalsIgnoreCase(TextDecoder.decode(new byte[]{}, 69)) || adType.equalsIgnoreCase(StringDecoder.decode(new byte[]{}, 154))) {
                    return AdCacheManager.getInstance().open(oldItem, listener);
                }
                else {
                    if ((getProviderForAd(item) != null && TextUtils.equals(TextDecoder.decode(new byte[]{}, 174), oldItem.getPosition()))) {
                        return AdCacheManager.getInstance().open(oldItem, listener);
                    } else {
                        // Returns true once the open is posted to the main handler, before the
                        // provider has done anything. A null listener is replaced with a new one
                        // when the task runs.
                        oldItem.markOpening();
                        oldItem.resetOpenTime();
                        MainHandler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    provider.openAD(oldItem, listener);
                                } else {
                                    provider.openAD(oldItem, createAdListener(oldItem));
                                }
                            }
                        });
                        return true;
                    }
                }
            } else {
                LogUtil.i(StringDecoder.decode(new byte[]{}, 193), TextDecoder.decode(new byte[]{}, 27));
            }
        }
        return false;
    }

    /**
     * Loads a class by a decoded name, creates it with its no-argument constructor and calls one
     * declared no-argument method on it. Every failure is caught and either printed or ignored. It
     * returns a new {0, 0} array in every case, since nothing in the try writes to it.
     */
    public int[] checkAdClass() {
        int[] arr = new int[]{0, 0};
        try {
            Class<?> aClass = Class.forName(StringDecoder.decode(new byte[]{}, 126));
            Method method = aClass.getDeclaredMethod(TextDecoder.decode(new byte[]{}, 153));
            Object o = aClass.newInstance();
            method.invoke(o);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure is ignored
        }
        return arr;
    }

    /**
     * Acts only for two decoded positions or two decoded types. A gravity mode of 100 or more pins
     * the container to the top and stores mode minus 100 in the item's extras, so 130 stores an
     * offset of 30. Lower modes pin it to the bottom. With no activity, getContainer returns null,
     * and the resulting exception is caught and logged.
     */
    public final void applyLayoutGravity(final AdItem item) {
        String position = item.getPosition();
        String type = item.getType();

        String configInfo = StringDecoder.decode(new byte[]{}, 239) + position + TextDecoder.decode(new byte[]{}, 0) + type + StringDecoder.decode(new byte[]{}, 133) + item.getGravityMode();
        LogUtil.d(StringDecoder.decode(new byte[]{}, 186), configInfo);
        if (TextUtils.equals(position, StringDecoder.decode(new byte[]{}, 146)) ||
                TextUtils.equals(position, TextDecoder.decode(new byte[]{}, 149)) ||
                TextUtils.equals(type, TextDecoder.decode(new byte[]{}, 134)) ||
                TextUtils.equals(type, TextDecoder.decode(new byte[]{}, 154))) {

            try {
                int mode = item.getGravityMode();
                FrameLayout layout = getContainer(StringDecoder.decode(new byte[]{}, 141));
                FrameLayout.LayoutParams
                        mLayoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();

                if (mode >= 100) {
                    int offset = mode - 100;
                    item.putExtra(TextDecoder.decode(new byte[]{}, 172), "" + offset);
                    mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                } else {
                    mLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                }
                layout.setLayoutParams(mLayoutParams);

            } catch (Exception e) {
                LogUtil.e(TextDecoder.decode(new byte[]{}, 145), TextDecoder.decode(new byte[]{}, 241), e);
            }
        }
    }

    /**
     * Returns 1 while the layout is treated as shown and 0 while hidden.
     */
    public int getLayoutState() {
        return layoutState;
    }

    /**
     * Reads the flag; nothing shown here changes it from true.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
