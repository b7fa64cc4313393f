/*
 * Runs the app's main screen: a five-page ViewPager kept in step with a TabLayout, a left
 * navigation drawer built by the inner RecyclerView adapter, and screens stacked over
 * main_frame_container on the fragment back stack. onCreate sets all of this up. It also
 * configures the ad SDK and AdCache, schedules a repeating broadcast to the lockscreen restart
 * receiver, loads an interstitial and starts two Handler loops that post the stored user id
 * through requestUserDetails. onResume, onActivityResult and the overlayPermissionGranted flag
 * work together so the lockscreen service is started only once draw-over-apps permission is held.
 * AdCache reports back through the AdEventListener methods, which show the ad and close the shared
 * progress dialog.
 */
package com.app.insta.money.activity;

import app.example.AdCache;
import app.example.AdEvents;
import app.example.AdEventListener;
import app.example.AppPrefs;
import app.example.AppUtils;
import app.example.ColorPalette;
import app.example.EditPasswordFragment;
import app.example.EncodedConstants;
import app.example.HelpFragment;
import app.example.InfoFragment;
import app.example.InviteTabFragment;
import app.example.ListPagerAdapter;
import app.example.LockscreenStarter;
import app.example.NetworkUtils;
import app.example.OfferWallFragment;
import app.example.PositionedItem;
import app.example.PreferenceFlags;
import app.example.ProFragment;
import app.example.ProfileFragment;
import app.example.RequestParams;
import app.example.ApiRequest;
import app.example.TermsFragment;
import app.example.TextShapeDrawable;
import app.example.UpdateChecker;
import app.example.UpdateMode;
import app.example.UpdateSource;
import app.example.WalletFragment;
import app.example.CharityFragment;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.insta.money.lockscreen.service.LockscreenService;
import com.app.insta.money.lockscreen.service.LockscreenViewService;
import com.app.insta.money.lockscreen.service.RestartLockReceiver;
import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AdEventListener {

    /**
     * Public so the inner adapter can use it; each drawer row and the header call closeDrawers on
     * it before doing anything else.
     */
    public DrawerLayout drawerLayout;
    public DrawerAdapter drawerAdapter;
    ImageView userImage, drawerButton;
    TextView userNameText;
    SharedPreferences userPref;
    /**
     * Set and cleared only by the toggle's open and close callbacks; drawerButton reads it to
     * choose between opening and closing the drawer.
     */
    boolean drawerOpen = false;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Rows for the drawer adapter, in the order its click handler expects: index 0 fills the
     * header row and indices 1 to 8 are the menu entries matched by position.
     */
    ArrayList<PositionedItem> drawerItems = new ArrayList<>();
    /**
     * Page indices are 0 Home, 1 Charity, 2 Pro, 3 Invite and 4 Wallet, the same as the tabs;
     * drawer rows and the coin bar jump to pages by these numbers.
     */
    public ViewPager viewPager;
    ListPagerAdapter pagerAdapter;
    RecyclerView mRecyclerView;
    NavigationView navigationView;
    public View rootView;
    public OfferWallFragment offerwallFragment;
    private CharityFragment charityFragment;
    private WalletFragment walletFragment;
    private ProFragment proFragment;
    private InviteTabFragment inviteFragment;
    private List<Fragment> tabFragments;
    TabLayout tabLayout;
    /**
     * The activity itself, used by onResume for the service checks and for starting the
     * lockscreen.
     */
    private Context context = this;
    InterstitialAd interstitialAd;
    /**
     * Starts false and is set only in onActivityResult when the overlay settings screen returns,
     * so until then every onResume checks the permission again.
     */
    private boolean overlayPermissionGranted;
    /**
     * True while the permission dialog is on screen; both its confirm button and its dismiss
     * listener clear it.
     */
    boolean overlayDialogShown;
    /**
     * Links the overlay settings launch in onResume to the check in onActivityResult.
     */
    int overlayRequestCode = 20014;
    /** Runs both balance loops; onDestroy removes them. */
    final Handler handler = new Handler();
    /**
     * Built in onCreate with this activity as its listener; the ad callbacks below call show on
     * it.
     */
    AdCache adManager;
    /**
     * Shared by all the ad callbacks; each one dismisses it once an ad is shown, fails or closes.
     */
    ProgressDialog progressDialog;

    /**
     * Points at whichever preferences file was loaded last: UserDetailes after onCreate and
     * logout, and TotelCoinStore after the drawer header binds.
     */
    public SharedPreferences coinPrefs;
    /**
     * Read once in onCreate and sent by requestUserDetails, so an empty string goes out when no
     * UserId is stored.
     */
    private String userId;
    public static int adapterOffset = 0;
    int width, height;
    RelativeLayout totalCoinLayout;

    ImageView infoButton;

    public TextView totalCoinText;

    public static int counter = 0;

    /**
     * Shows the ad AdCache holds for this event and then closes the progress dialog; if show
     * throws, the exception is printed and the dismiss is skipped.
     */
    @Override
    public void onAdEvent(AdEvents.AdEvent adEvent) {
        try {

            adManager.show(adEvent, this);

            if (progressDialog.isShowing() && progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On any ad error the progress dialog is closed first, and then the smartwall event is shown
     * through the same AdCache as a fallback.
     */
    @Override
    public void onAdError(AdEventListener.ErrorCode errorCode, String s) {
        new StringBuilder().append(errorCode).append(" ").append(s).append(" ");

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {

            adManager.show(AdEvents.AdEvent.smartwall, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLeftApplication() {

    }

    @Override
    public void onOpened() {

    }

    /**
     * When an ad closes, any loading dialog still on screen is cleared as well.
     */
    @Override
    public void onAdClosed() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdShown() {

    }

    /**
     * Feeds the drawer RecyclerView from drawerItems. Row 0 binds the user header, and rows 1 to 8
     * bind menu entries whose click action is chosen by adapter position.
     */
    public  class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<PositionedItem> items;
        int offset;
        String title = "";

        public DrawerAdapter(ArrayList<PositionedItem> items, int offset) {
            this.items = items;
            this.offset = offset;
        }

        /**
         * Holds one menu row: its icon, its title and the layout that takes the click.
         */
        public  final class DrawerItemHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemLayout;
            public TextView titleText;
            public ImageView iconImage;

            public DrawerItemHolder(View view) {
                super(view);
                itemLayout = (RelativeLayout) view.findViewById(R.id.rel_drawer_item);
                iconImage = (ImageView) view.findViewById(R.id.ivdraweritem);
                titleText = (TextView) view.findViewById(R.id.tvdrawertitle);
            }
        }

        /**
         * Holds the header row: the user's name, the coin total and a letter avatar.
         */
        final class HeaderHolder extends RecyclerView.ViewHolder {

            RelativeLayout headerLayout;
            TextView nameText, coinText;
            ImageView avatarImage;

            public HeaderHolder(View view) {
                super(view);
                headerLayout = (RelativeLayout) view.findViewById(R.id.rel_header_drawer);
                nameText = (TextView) view.findViewById(R.id.txt_drawer_user_name);
                coinText = (TextView) view.findViewById(R.id.toolbar_totel_coin_show_text_view);
                avatarImage = (ImageView) view.findViewById(R.id.img_drawer_user_image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            final RecyclerView.ViewHolder holder;

            // The view type equals the adapter position, so only row 0
            // becomes a HeaderHolder.
            if (viewType == 0) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header_main, parent, false);
                holder = new HeaderHolder(view);
            } else {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nav_drawer, parent, false);
                holder = new DrawerItemHolder(view);
            }

            return holder;
        }

        /**
         * Reads the item at the position even for the header, so drawerItems must keep an entry at
         * index 0.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final PositionedItem item = items.get(position);

            if (holder instanceof HeaderHolder) {

                // Loading the preferences here means the header shows current values each time row
                // 0 is bound; it also repoints the shared coinPrefs and userPref fields.
                coinPrefs = getSharedPreferences("TotelCoinStore",
                        Context.MODE_PRIVATE);

                userPref = getSharedPreferences("UserDetailes",
                        Context.MODE_PRIVATE);

                final SharedPreferences prefs = getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);

                ((HeaderHolder) holder).nameText.setText(prefs.getString("Name", ""));
                // The avatar is a coloured shape with the name's first letter in upper case, so a
                // name starting with 'm' gives 'M'. With an empty name, substring throws, the
                // catch prints the error and no avatar drawable is set.
                try {
                    int color2 = ColorPalette.DEFAULT.nextColor();
                    String text = ((HeaderHolder) holder).nameText.getText().toString();
                    text = text.substring(0, 1).toUpperCase();
                    TextShapeDrawable imageDrawable = TextShapeDrawable.newBuilder()
                            .create(text, color2, 350);
                    ((HeaderHolder) holder).avatarImage.setImageDrawable(imageDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((HeaderHolder) holder).coinText.setText(coinPrefs.getString("TotelCoinStore_value", ""));
                ((HeaderHolder) holder).headerLayout.setOnClickListener(new View.OnClickListener() {

                    // Tapping the header opens the profile on top of the current page. add keeps
                    // the pager underneath instead of replacing it, and the back stack entry lets
                    // Back remove the profile.
                    @Override
                    public void onClick(View view) {

                        drawerLayout.closeDrawers();

                        Fragment fragment = new ProfileFragment();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                        // The class name is the fragment tag, so the profile can be found with
                        // findFragmentByTag.
                        ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });

            } else {

                ((DrawerItemHolder) holder).iconImage.setImageResource(item.count);
                ((DrawerItemHolder) holder).titleText.setText(item.label);
                ((DrawerItemHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {

                    // Each row's action is chosen by its adapter position, so reordering
                    // drawerItems in onCreate changes what every row does.
                    @Override
                    public void onClick(View arg0) {

                        drawerLayout.closeDrawers();

                        // Position 0 is the header and never reaches this listener, so this branch
                        // runs only for position 1: it pops every stacked fragment and shows page
                        // 1 - 1 = 0, Home.
                        if (position < 2) {
                            // Each popBackStack call queues one pop, and the entry count does not
                            // drop until the pops run, so the loop queues one pop for each entry
                            // present when it started.
                            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
                                getSupportFragmentManager().popBackStack();
                            }
                            viewPager.setCurrentItem(position - 1);

                        } else {

                            // Position 2, Invite Friends, shows page 2 + 1 = 3, the Invite tab.
                            if (position == 2) {

                                viewPager.setCurrentItem(position + 1);
                            }

                            if (position == 3) {

                                // Opens the Play Store listing for this package through a view
                                // intent on the store URL.
                                if (getApplicationContext() != null) {

                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));

                                }

                            }

                            // Positions 4, 5 and 6 each stack a fragment the same way the header
                            // does: Help, then Terms, then Change Password.
                            if (position == 4) {

                                Fragment fragment = new HelpFragment();

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                                ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                                ft.addToBackStack(null);
                                ft.commit();

                            }

                            if (position == 5) {

                                Fragment fragment = new TermsFragment();

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                                ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                                ft.addToBackStack(null);
                                ft.commit();

                            }

                            if (position == 6) {

                                Fragment fragment = new EditPasswordFragment();

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                                ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                                ft.addToBackStack(null);
                                ft.commit();

                            }

                            // Position 7 runs a manual update check against Google Play in dialog
                            // mode. Unlike the check in onCreate, it shows a message when no
                            // update exists, and intervalDays is 1 here against 4 there.
                            if (position == 7) {

                                UpdateChecker utlity = new UpdateChecker(MainActivity.this);
                                utlity.source = UpdateSource.GOOGLE_PLAY;
                                utlity.updateMode = UpdateMode.DIALOG;
                                utlity.showNoUpdateMessage = true;
                                utlity.updateDialogTitle = null;
                                utlity.noUpdateMessage = "No Update Available";
                                utlity.intervalDays = 1;
                                utlity.dialogIcon = R.mipmap.ic_launcher;
                                utlity.start();

                            }

                            // Logout clears the UserDetailes file, which holds the stored UserId
                            // and Name, then the task keys and the coin file, and then opens
                            // LoginActivity.
                            if (position == 8) {

                                // commit writes synchronously, so the cleared values are on disk
                                // before the login screen reads them.
                                coinPrefs = getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
                                SharedPreferences.Editor tot_coin_prefs = coinPrefs.edit();
                                tot_coin_prefs.clear();
                                tot_coin_prefs.commit();

                                // Task progress keys, the pro flag, the cached share link and
                                // the stored balance are removed too, so the next login starts
                                // without them.
                                AppPrefs.remove(MainActivity.this, "ad");
                                AppPrefs.remove(MainActivity.this, "video");
                                AppPrefs.remove(MainActivity.this, "visit");
                                AppPrefs.remove(MainActivity.this, "share");
                                AppPrefs.remove(MainActivity.this, "taskdate");
                                AppPrefs.remove(MainActivity.this, "isActive");
                                AppPrefs.remove(MainActivity.this, "shortenUrl");
                                getSharedPreferences("TotelCoinStore", Context.MODE_PRIVATE).edit().clear().commit();

                                // finish() takes this activity off the stack, so Back from the
                                // login screen does not come back here.
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                MainActivity.this.finish();

                            }

                        }
                    }

                });

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each row's type is its own position, and onCreateViewHolder depends on type 0 to pick
         * the header layout; since no two rows share a type, holders are never reused between
         * rows.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position != items.size() - 1) {
                return position;
            }

            return position;
        }
    }

    /**
     * super first pops the top fragment stacked over main_frame_container; when the back stack is
     * empty, it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        getSupportFragmentManager().findFragmentById(R.id.main_frame_container);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad SDK settings are applied first (test mode on, auto-load off, refresh interval 0),
        // then AdCache is initialised, then the instance is built with this activity as listener.
        AdEvents.setAppId(0);
        AdEvents.setPublisherKey("YOUR_API_KEY");
        AdEvents.setTestMode(true);
        AdEvents.setAutoLoad(false);
        AdEvents.setRefreshInterval(0);
        AdCache.init(getApplicationContext(), true);
        adManager = new AdCache(this, this);

        setContentView(R.layout.activity_main);

        PreferenceFlags.init(this);
        // A repeating RTC_WAKEUP alarm broadcasts to RestartLockReceiver, starting now with a 100
        // ms interval. Request code 0 with no flags returns the same PendingIntent on each launch,
        // so the new alarm replaces the earlier one instead of adding another.
        Intent alarmIntent = new Intent(this, RestartLockReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 100, pendingIntent);
        // Sets the ISLOCK flag to true each time this activity is created, after
        // PreferenceFlags.init above.
        PreferenceFlags.setBoolean("ISLOCK", true);
        progressDialog = new ProgressDialog(MainActivity.this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        totalCoinLayout = (RelativeLayout) findViewById(R.id.toolbar_totel_coin_show_list);
        infoButton = (ImageView) findViewById(R.id.tv_info);
        coinPrefs = getSharedPreferences("UserDetailes", MODE_PRIVATE);
        userId = coinPrefs.getString("UserId", "");

        LayoutInflater minflater = LayoutInflater.from(this);
        final View view = minflater.inflate(R.layout.nav_header_main, null);
        totalCoinText = (TextView) findViewById(R.id.toolbar_totel_coin_show_text_view);

        userImage = (ImageView) view.findViewById(R.id.img_drawer_user_image);
        userNameText = (TextView) view.findViewById(R.id.txt_drawer_user_name);

        // Keeps the screen size in pixels in width and height.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        drawerButton = (ImageView) findViewById(R.id.img_drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        rootView = findViewById(R.id.rootView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer list is a vertical RecyclerView that drawerAdapter fills later in onCreate.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The drawer toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                drawerOpen = true;
            }

            // Slides the main content along with the drawer. slideOffset runs from 0 to 1, so a
            // 300 px drawer half open moves the content 0.5 × 300 = 150 px to the right.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                float moveFactor = navigationView.getWidth() * slideOffset;

                rootView.setTranslationX(moveFactor);


            }
        };

        // syncState matches the toggle to the drawer's current state; the indicator is then turned
        // off, and drawerButton opens and closes the drawer instead.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // hide the drawer indicator
        drawerToggle.setDrawerIndicatorEnabled(false);

        // The index order must match the position branches in DrawerAdapter's click handler; the
        // header binding never reads entry 0, so its label and icon are not drawn.
        PositionedItem itemone = new PositionedItem(0, "Home", R.drawable.offer_icon);
        PositionedItem itemtwo = new PositionedItem(1, "Home", R.drawable.offer_icon);
        PositionedItem itemthree = new PositionedItem(2, "Invite Friends", R.drawable.invite_friends_icon);
        PositionedItem itemfour = new PositionedItem(3, "Rate us", R.drawable.rate_us_icon);
        PositionedItem itemfive = new PositionedItem(4, "Help & FAQ", R.drawable.help_icon);
        PositionedItem itemsixteen = new PositionedItem(5, "Term & Condition", R.drawable.term_icon);
        PositionedItem itemseventeen = new PositionedItem(6, "Change Password", R.drawable.change_pwd);
        PositionedItem itemEighteen = new PositionedItem(7, "Check Update", R.drawable.update_arrows);
        PositionedItem itemnine = new PositionedItem(8, "Log out", R.drawable.log_out);

        drawerItems.add(itemone);
        drawerItems.add(itemtwo);
        drawerItems.add(itemthree);
        drawerItems.add(itemfour);
        drawerItems.add(itemfive);
        drawerItems.add(itemsixteen);
        drawerItems.add(itemseventeen);
        drawerItems.add(itemEighteen);
        drawerItems.add(itemnine);

        // Tab order must match the order of tabFragments below, because tab positions and pager
        // indices are used interchangeably.
        tabLayout.addTab(tabLayout.newTab().setText("Home"));
        tabLayout.addTab(tabLayout.newTab().setText("Charity"));
        tabLayout.addTab(tabLayout.newTab().setText("Pro"));
        tabLayout.addTab(tabLayout.newTab().setText("Invite"));
        tabLayout.addTab(tabLayout.newTab().setText("Wallet"));

        // Each fragment is created once and kept in a field, so the tab listener calls refresh
        // methods on the same instances the pager shows.
        offerwallFragment = new OfferWallFragment();
        charityFragment = new CharityFragment();
        proFragment = new ProFragment();
        inviteFragment = new InviteTabFragment();
        walletFragment = new WalletFragment();

        // The info button stacks InfoFragment without custom animations; Back removes it through
        // the back stack.
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Fragment fragment = new InfoFragment();

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                ft.addToBackStack(null);
                ft.commit();

            }

        });

        tabFragments = new ArrayList<Fragment>();

        tabFragments.add(offerwallFragment);
        tabFragments.add(charityFragment);
        tabFragments.add(proFragment);
        tabFragments.add(inviteFragment);
        tabFragments.add(walletFragment);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        pagerAdapter = new ListPagerAdapter(getSupportFragmentManager(), tabFragments);
        // A limit equal to the tab count, 5, keeps every created page alive instead of destroying
        // pages that go off screen.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Swipes move the tab indicator, and the tab listener below moves the pager when a tab is
        // tapped, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Only tab 1 shows the info button and hides the coin bar. Tabs 2 and 4 also
                // refresh their data.
                infoButton.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                totalCoinLayout.setVisibility(tab.getPosition() == 1 ? View.GONE : View.VISIBLE);
                if (tab.getPosition() == 1) {
                    charityFragment.refresh(MainActivity.this);
                } else if (tab.getPosition() == 2) {
                    proFragment.requestProDetail();
                    walletFragment.refreshProCard();
                } else if (tab.getPosition() == 4) {
                    walletFragment.refreshProCard();
                }

                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        // adapterOffset is a static field that starts at 0 and is passed to the adapter as its
        // offset.
        drawerAdapter = new DrawerAdapter(drawerItems, adapterOffset);
        mRecyclerView.setAdapter(drawerAdapter);
        viewPager.setCurrentItem(0);

        // Launch extras can choose an offerwall to open right away. "" + getString turns a missing
        // type into the text "null", which matches none of the branches.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String type = "" + bundle.getString("type");

            if (type.equals("offerwall_Adscend")) {
                offerwallFragment.openAdscendWall(this);
            } else if (type.equals("offerwall_Persona")) {
                offerwallFragment.initPersona(this);
                OfferWallFragment.showPersonaOffers();
            } else if (type.equals("offerwall_Evlara")) {
                OfferWallFragment.initOfferSdks(this);
                OfferWallFragment.openOffersWall(this);
            } else if (type.equals("offerwall_NativX")) {
                offerwallFragment.createNativeXSession(this);
                offerwallFragment.showNativeXAd(MainActivity.this);
            } else if (type.equals("offerwall_SuperRewards")) {
                offerwallFragment.showSuperRewards(this);
            } else if (type.equals("offerwall_ChampOfferwall")) {
                offerwallFragment.openCpaleadLocker(this);
            }

        }

        // The interstitial uses the application context; this local shadows the context field.
        Context context = getApplicationContext();

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_random_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            // The ad is shown as soon as it loads, unless NetworkUtils reports that the app has
            // gone to the background by then.
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {

                    if (!NetworkUtils.isAppInBackground(getApplicationContext())) {
                        interstitialAd.show();
                    }
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // One load per onCreate; the listener does not request a new ad after one closes or fails.
        interstitialAd.loadAd(adRequest);

        // First loop: it requests user details after 60 s and then every 60 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A finishing activity stops reposting, so the loop ends even before onDestroy
                // clears the handler.
                if (isFinishing()) return;
                requestUserDetails();
                handler.postDelayed(this, 60000);
            }
        }, 60000);

        // The rate dialog becomes eligible after 10 days installed and 3 launches. remindInterval
        // is 10. monitor() stores the first launch date and counts this launch before the check.
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(3)
                .setRemindInterval(10)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

        // setOnPageChangeListener uses a separate slot from addOnPageChangeListener, so this empty
        // listener leaves the tab sync listener added above in place.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The button toggles the left drawer according to drawerOpen, which the toggle callbacks
        // keep up to date.
        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerOpen) {
                    drawerLayout.closeDrawer(Gravity.LEFT);

                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Automatic check at startup against Google Play: silent when there is no update, and
        // limited by an interval of 4 days.
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.source = UpdateSource.GOOGLE_PLAY;
        updateChecker.updateMode = UpdateMode.DIALOG;
        updateChecker.showNoUpdateMessage = false;
        updateChecker.intervalDays = 4;
        updateChecker.dialogIcon = R.drawable.app_icon;
        updateChecker.start();

        // This second loop starts after 1 s and then repeats every 10 s. It reposts on the same
        // handler, alongside the 60 s loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both loops call the same method, so in the first minute requests go out at 1 s,
                // 11 s, 21 s and so on up to 51 s, with the 60 s loop adding one more at 60 s.
                if (isFinishing()) return;
                requestUserDetails();
                handler.postDelayed(this, 10000);
            }
        }, 1000);

        // Tapping the coin bar opens page 4, the Wallet tab.
        totalCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(4);
            }
        });

    }

    /**
     * Runs on every resume until onActivityResult records that the permission is held. It checks
     * the overlay permission, prompts for it if needed, and starts the lockscreen service once the
     * permission is present.
     */
    @Override
    protected void onResume() {


        super.onResume();

        if (!overlayPermissionGranted) {

            Log.wtf("checkLock", "checkLock ACTION LockscreenViewService" + AppUtils.isServiceRunning(context, LockscreenViewService.class));
            Log.wtf("checkLock", "checkLock ACTION LockscreenService" + AppUtils.isServiceRunning(context, LockscreenService.class));

            new StringBuilder("Package Name: ").append(getApplicationContext().getPackageName());

            boolean havePermissionToStart;

            // canDrawOverlays exists from API 23; below that the permission is treated as held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                havePermissionToStart = Settings.canDrawOverlays(this);
                if (!havePermissionToStart) {

                    // This flag keeps repeated resumes from stacking dialogs. It is cleared when
                    // the dialog closes, confirmed or not.
                    if (!overlayDialogShown) {
                        overlayDialogShown = true;
                        // Confirming opens the system overlay setting for this app and closes the
                        // dialog.
                        SweetAlertDialog overlayDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Permission Required")
                                .setContentText("you must have to grant overlay permission to make app experience better.")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        final String myPackageName = getApplicationContext().getPackageName();
                                        // The package: URI opens the overlay setting for this app
                                        // directly; the result comes back to onActivityResult
                                        // under overlayRequestCode.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + myPackageName));
                                        startActivityForResult(intent, overlayRequestCode);

                                        overlayDialogShown = false;
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });
                        overlayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                overlayDialogShown = false;
                            }
                        });

                        overlayDialog.show();
                    }

                }
            } else {
                havePermissionToStart = true;
            }

            // The lockscreen service is started only when AppUtils.isServiceRunning reports that
            // it is not already running, so repeated resumes do not start it twice.
            if (havePermissionToStart) {

                if (!(AppUtils.isServiceRunning(context, LockscreenService.class))) {
                    LockscreenStarter.getInstance(context).startLockscreenService();

                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts the stored user id as user_id to the endpoint held in EncodedConstants.encodedPart4,
     * using an ApiRequest built with this activity and the constant 5. No reply is handled in this
     * method, and both handler loops call it.
     */
    public void requestUserDetails() {

        RequestParams requestParams = new RequestParams();
        // Prefixing with "" turns the id into text; it is an empty string when no UserId was
        // stored.
        requestParams.put("user_id", "" + userId);

        ApiRequest userRequest = new ApiRequest(5, MainActivity.this, false);
        userRequest.postRequest(getApplicationContext(), EncodedConstants.encodedPart4, requestParams);

    }

    /**
     * Only overlayRequestCode is acted on, and that code is launched only from the API 23+ branch
     * of onResume, so the API 23 call here runs only on API 23 or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == overlayRequestCode) {

            // Once this is true, onResume stops checking and prompting; if permission is still
            // missing, the next resume prompts again.
            overlayPermissionGranted = Settings.canDrawOverlays(this);

        }

    }
}
