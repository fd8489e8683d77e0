/*
 * Shows the detail screen of one journal: its info and description loaded into a holder view, a
 * pager of preview images, a floating button that calls the activity's showMyLib, and an options
 * menu built from download, install, purchase and demo state. The screen enters and leaves through
 * a FragmentsTansition built from the given ImageViewInfo, or through slide animations. Once
 * toBeDestroyed is set, the view is not filled and the menu offers no journal actions. info and
 * both flags survive recreation through the saved bundle.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.meldaro.kids.journal.JournalApplication;
import com.meldaro.kids.journal.R;
import com.meldaro.kids.journal.build.Build;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.main.BaseFragment;
import com.meldaro.kids.journal.catalog.main.IRefreshable;
import com.meldaro.kids.journal.catalog.ui.InfoToHolderLoader;
import com.meldaro.kids.journal.catalog.ui.InfoViewHolder;
import com.meldaro.kids.journal.download.DownloadManager;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.utils.AppUtils;
import com.meldaro.kids.journal.utils.EntityUtils;
import com.meldaro.kids.journal.utils.FileUtils;
import com.meldaro.kids.journal.utils.TextUtils;
import com.meldaro.kids.journal.utils.UIUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import com.meldaro.library.common.utils.LocaleUtils;

public class DescriptionFragment extends BaseFragment implements IRefreshable {

    public static final String FRAGMENT_TAG = "description_fragment";
    private static final String KEY_INFO = "key_info";
    /**
     * Once toBeDestroyed is true, onViewCreated stops after creating the transition,
     * onPrepareOptionsMenu keeps only its reset defaults, and onCreateAnimation uses the default
     * animation.
     */
    private static final String KEY_TO_BE_DESTROYED = "key_to_be_destroyed";
    private static final String KEY_ROTATED = "key_rotated";

    private boolean toBeDestroyed = false;
    /**
     * True only for an instance restored from saved state, because onSaveInstanceState always
     * writes true; such an instance skips the slide animations.
     */
    private boolean isRotated;
    private JournalInfo info;
    private FragmentsTansition transition;
    /**
     * Set only by the two-argument constructor and never saved, so it is null after recreation,
     * which also affects the choice in onCreateAnimation.
     */
    private ImageViewInfo originalViewInfo;
    private SharedPreferences preferences;


    public DescriptionFragment() {
    }

    public DescriptionFragment(JournalInfo info, ImageViewInfo viewInfo) {
        this.info = info;
        this.originalViewInfo = viewInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setHasOptionsMenu(true);
        // Null on first creation, when info comes from the constructor instead.
        if (savedInstanceState != null) {
            info = (JournalInfo) savedInstanceState.get(KEY_INFO);
            toBeDestroyed = savedInstanceState.getBoolean(KEY_TO_BE_DESTROYED);
            isRotated = savedInstanceState.getBoolean(KEY_ROTATED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_description, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Created before the toBeDestroyed check so that hide can still run the exit on a fragment
        // whose view was left empty.
        transition = new FragmentsTansition(rootView, originalViewInfo);

        if (toBeDestroyed)
            return;

        // A clickable root consumes taps, so they do not reach views beneath this fragment.
        rootView.setClickable(true);

        View descriptionView = rootView.findViewById(R.id.description_view);
        InfoToHolderLoader infoToHolderLoader = new InfoToHolderLoader(getActivity(), info
                , new InfoViewHolder(descriptionView), true);
        infoToHolderLoader
                .setShowDescription(true)
                .load();

        // The preview_height dimension is read as a plain ratio: with a ratio of 0.5 and a preview
        // height of 400, the pager gets round(400 × 0.5) = 200 pixels.
        float ratio = getPreviewHeight();
        int height = Math.round(EntityUtils.getPreviewSize(JournalApplication.DEVICE).height * ratio);
        BlockableViewPager pager = (BlockableViewPager) rootView.findViewById(R.id.preview_pager);
        pager.setAdapter(new PreviewsPagerAdapter(getActivity(), info, height));
        pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.grid_items_padding));
        // Swiping stays off when there is at most one preview.
        pager.setPagingEnabled(info.numberOfPreviews > 1);

        final HidableFloatingActionButton fab = (HidableFloatingActionButton) rootView.findViewById(R.id.fab);
        // In IS_TALES builds the button is hidden and no click or scroll handling is installed.
        if (Build.IS_TALES()) {
            fab.hide();
        } else {
            fab.show();
            UIUtils.initFab(getActivity(), fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marked before opening the library, so a rebuilt view or a prepared menu for
                    // this fragment shows nothing of the journal.
                    toBeDestroyed = true;
                    ((StructuredCatalogActivity) getActivity()).showMyLib(view);
                }
            });
            // The scroll listener is attached only if the button did not end up GONE after show.
            if (fab.getVisibility() != View.GONE) {
                ((ObservableScrollView) rootView.findViewById(R.id.description_scroll_view))
                        .setOnScrollListener(new ObservableScrollView.OnScrollListener() {
                            final int DELTA = 10;
                            // isShown tracks the last state set here, so hide and show each run
                            // once per change of direction rather than on every scroll event.
                            boolean isShown = true;

                            @Override
                            public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
                                // Only steps larger than DELTA toggle the button: a 15-pixel
                                // scroll down hides it, a later 15-pixel scroll up shows it, and
                                // 5-pixel steps change nothing.
                                int dY = Math.abs(t - oldt);
                                if (isShown && t > oldt && dY > DELTA) {
                                    isShown = false;
                                    fab.hide();
                                } else if (!isShown && t < oldt && dY > DELTA) {
                                    isShown = true;
                                    fab.show();
                                }
                            }

                            @Override
                            public void onEndScroll(ObservableScrollView scrollView) {
                            }
                        });
            }
        }

        // Queued on the view so the enter transition starts after onViewCreated returns and the
        // view is attached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                transition.enter();
            }
        });

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The base class animation is used when an image transition applies and
        // AppUtils.isGreaterThan11 is true, when the fragment is being dismissed, or after
        // recreation; otherwise the fragment slides in or out.
        if ((originalViewInfo != null && AppUtils.isGreaterThan11()) || toBeDestroyed || isRotated)
            return super.onCreateAnimation(transit, enter, nextAnim);
        Animation anim;
        if (enter)
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in);
        else
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out);
        return anim;
    }

    public boolean isToBeDestroyed() {
        return toBeDestroyed;
    }

    /**
     * Relies on onViewCreated having created the transition; called before the view exists, it
     * throws a NullPointerException.
     */
    public void hide() {
        transition.exit(getActivity().getSupportFragmentManager());
    }

    /**
     * getFloat reads the raw value as a float, so preview_height must be declared as a float item.
     */
    private float getPreviewHeight() {
        TypedValue value = new TypedValue();
        getResources().getValue(R.dimen.preview_height, value, true);
        return value.getFloat();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_INFO, info);
        outState.putBoolean(KEY_TO_BE_DESTROYED, toBeDestroyed);
        // Always true, so any instance restored from this bundle counts as rotated.
        outState.putBoolean(KEY_ROTATED, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides menu group 1 while this fragment adds its own items.
        menu.setGroupVisible(1, false);

        // Group 2 holds the state-dependent actions, all hidden in onPrepareOptionsMenu and then
        // shown one by one. Group 3 items stay visible but disabled, except update, which is
        // hidden, until an installed journal enables them.
        int groupId = 2;
        menu.add(groupId, 11, 0, R.string.catalog_action_interrupt);
        menu.add(groupId, 13, 0, R.string.catalog_action_download);
        menu.add(groupId, 14, 0, R.string.catalog_action_buy);

        groupId = 3;
        menu.add(groupId, 12, 0, R.string.catalog_menu_reset);
        menu.add(groupId, 10, 0, R.string.catalog_action_update);
        menu.add(groupId, 9, 0, R.string.catalog_action_redownload);
        menu.add(groupId, 8, 0, R.string.button_delete);

        // Delete demo sits in group 2, so it is hidden along with the others and shown only when a
        // demo is installed.
        menu.add(2, 15, 0, R.string.button_delete_demo);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Reset to defaults on every preparation, because menu items keep their state between
        // calls and earlier visibility would otherwise carry over.
        menu.setGroupVisible(2, false);
        menu.setGroupEnabled(3, false);
        menu.findItem(10).setVisible(false);

        // A fragment that is going away keeps only these defaults and also skips the demo check
        // and the super call.
        if (toBeDestroyed)
            return;

        // While a download runs, interrupt is the only journal action offered; install and
        // purchase state are not consulted.
        if (DownloadManager.getInstance().isDownloading(info.id)) {
            menu.findItem(11).setVisible(true);
        } else {
            if (info.installed) {
                // Reset is enabled only in builds with progress and is hidden otherwise.
                if (Build.HAS_PROGRESS()) {
                    menu.findItem(12).setEnabled(true);
                } else {
                    menu.findItem(12).setVisible(false);
                }
                // An installed journal that has an update shows update in place of redownload.
                if (info.hasUpdate) {
                    menu.findItem(10).setVisible(true);
                    menu.findItem(9).setVisible(false);
                    menu.findItem(10).setEnabled(true);
                } else {
                    menu.findItem(9).setVisible(true);
                    menu.findItem(9).setEnabled(true);
                }
                // Delete is enabled for any installed journal.
                menu.findItem(8).setEnabled(true);
            } else {
                // If not installed, download is shown when the journal is purchased or free, and
                // buy is shown otherwise.
                if (info.purchased || EntityUtils.isFree(info)) {
                    menu.findItem(13).setVisible(true);
                } else {
                    menu.findItem(14).setVisible(true);
                }
            }
        }
        // Checked whatever the download state, so delete demo can appear next to interrupt.
        if (isDemoInstalled(info)) {
            menu.findItem(15).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * For demo "abc", the demo counts as installed when the preference "abc_installed" is true.
     */
    private boolean isDemoInstalled(JournalInfo bookInfo) {
        return TextUtils.isNotEmpty(bookInfo.demo) &&
                preferences.getBoolean(bookInfo.demo + "_installed", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String action = null;
        // Cases 13, 9 and 10 fall through: each sets its label only if none is set yet, and all
        // three then track, delete the journal and press the buy button. Choosing 13, for example,
        // keeps "click_menu_download" through both later cases.
        switch (item.getItemId()) {
            case 13:
                action = "click_menu_download";
            case 9:
                if (action == null)
                    action = "click_menu_redownload";
            case 10:
                action = action != null ? action : "click_menu_update";
                AppUtils.trackEvent(getActivity(), "click", "menu", action);
                deleteJournal(info);
                getView().findViewById(R.id.journal_buy_button).performClick();
                // Returns without passing the item to the activity, unlike the cases that break.
                return true;
            case 14:
                AppUtils.trackEvent(getActivity(), "click", "menu", "click_menu_buy");
                getView().findViewById(R.id.journal_buy_button).performClick();
                break;
            // Like the library button, this needs the host to be a StructuredCatalogActivity, or
            // the cast throws.
            case 8:
                AppUtils.trackEvent(getActivity(), "click", "menu", "click_menu_delete_journal");
                deleteJournal(info);
                ((TextView) getView().findViewById(R.id.journal_buy_button)).setText(R.string.catalog_action_download);
                ((StructuredCatalogActivity) getActivity()).refreshGridView();
                break;
            case 15:
                AppUtils.trackEvent(getActivity(), "click", "menu", "click_menu_delete_demo");
                doDeleteDemo(info);
                break;
            case 11:
                AppUtils.trackEvent(getActivity(), "click", "menu", "click_menu_interrupt_download");
                doInterrupt(info);
                break;
            case 12:
                AppUtils.trackEvent(getActivity(), "click", "menu", "click_menu_reset_journal");
                // commit writes synchronously, so both keys are gone before the buy button is
                // pressed.
                preferences.edit()
                        .remove(info.id + "_progress")
                        .remove(info.id + "_start_page")
                        .commit();
                getView().findViewById(R.id.journal_buy_button).performClick();
                break;
        }

        // Every item that breaks, including ids this fragment did not add, also reaches the
        // activity's handler, and that handler's result is returned.
        return getActivity().onOptionsItemSelected(item);
    }

    private void deleteJournal(JournalInfo bookInfo) {
        FileUtils.deleteJournal(bookInfo, preferences);
    }

    private void doDeleteDemo(JournalInfo bookInfo) {
        FileUtils.deleteDemo(bookInfo.demo, preferences);
    }

    /**
     * Acts only while a download for this id is running: it stops the download, then deletes what
     * was stored of the journal.
     */
    private void doInterrupt(JournalInfo bookInfo) {
        if (DownloadManager.getInstance().isDownloading(bookInfo.id)) {
            DownloadManager.getInstance().interrupt(bookInfo.id);
            deleteJournal(bookInfo);
        }
    }

    public void setToBeDestroyed(boolean toBeDestroyed) {
        this.toBeDestroyed = toBeDestroyed;
    }

    /**
     * Reloads the same info object into the description holder; does nothing when the fragment is
     * detached or has no view.
     */
    @Override
    public void refresh() {
        if (isAdded() && getView() != null) {
            InfoToHolderLoader infoToHolderLoader = new InfoToHolderLoader(getActivity(),
                    info,
                    new InfoViewHolder(getView().findViewById(R.id.description_view)),
                    true);
            infoToHolderLoader
                    .setShowDescription(true)
                    .load();
        }
    }

    /**
     * Builds one ImageView per preview, either from a drawable resource when info.isProgrammatical
     * is true or from a bitmap read from the catalog zip for the current language.
     */
    private static class PreviewsPagerAdapter extends PagerAdapter {
        private Context context;
        private JournalInfo info;
        /**
         * Holds views by position from instantiateItem; getPageWidth reads each one once and then
         * removes it.
         */
        private SparseArray<ImageView> cache = new SparseArray<>();
        /**
         * The pager's height in pixels, used to scale each page's width to its bitmap's aspect
         * ratio.
         */
        private int height;

        public PreviewsPagerAdapter(Context context, JournalInfo info, int height) {
            this.context = context;
            this.info = info;
            this.height = height;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setAdjustViewBounds(true);
            // Preview numbers start at 1, so position 0 asks EntityUtils for title 1, prefixed
            // with the journal id and an underscore.
            String imageTitle = info.id + "_" + EntityUtils.getPreviewTitle(position + 1);
            if (info.isProgrammatical) {
                // bundled previews are drawables named after the image title without its extension
                String id = imageTitle.substring(0, imageTitle.indexOf(".jpg"));
                int resourceId = container.getContext().getResources()
                        .getIdentifier(id, "drawable", container.getContext().getPackageName());
                imageView.setImageResource(resourceId);
            } else {
                Bitmap bitmap = FileUtils.getBitmapFromCatalogZip(imageTitle, LocaleUtils.getLang(container.getContext()));
                imageView.setImageBitmap(bitmap);
            }
            cache.put(position, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
            // Bitmaps from the zip are recycled when their page goes away, freeing their memory;
            // resource drawables are left alone.
            if (!info.isProgrammatical) {
                ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            }
        }

        @Override
        public int getCount() {
            return info.numberOfPreviews;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Width is a fraction of the screen width. A cached view with a bitmap gives height ×
         * bitmap width / bitmap height / screen width: height 300, a 400×600 bitmap and a
         * 1000-pixel screen give 0.2. Otherwise the device preview width × 1.8 over the screen
         * width is used.
         */
        @Override
        public float getPageWidth(int position) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            ImageView imageView = cache.get(position);
            if (imageView == null) {
                return EntityUtils.getPreviewSize(JournalApplication.DEVICE).width * 1.8f / metrics.widthPixels;
            }
            // Removed after the first lookup, so later width queries for this position fall back
            // to the preview-size estimate.
            cache.remove(position);
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null) {
                    return ((float) height) * bitmap.getWidth() / bitmap.getHeight() / metrics.widthPixels;
                }
            }
            return EntityUtils.getPreviewSize(JournalApplication.DEVICE).width * 1.8f / metrics.widthPixels;

        }
    }
}
