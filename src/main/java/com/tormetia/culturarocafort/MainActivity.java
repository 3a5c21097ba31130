package com.tormetia.culturarocafort;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tormetia.culturarocafort.activities.messages.MessagesActivity;
import com.tormetia.culturarocafort.activities.settings.SettingsActivity;
import com.tormetia.culturarocafort.adapters.main.SideMenuAdapter;
import com.tormetia.culturarocafort.dialogs.FirstRunDialog;
import com.tormetia.culturarocafort.dialogs.RateAppDialog;
import com.tormetia.culturarocafort.fragments.events.EventCategoriesFragment;
import com.tormetia.culturarocafort.fragments.events.EventsFragment;
import com.tormetia.culturarocafort.fragments.events.FavoriteEventsFragment;
import com.tormetia.culturarocafort.fragments.events.NextEventsFragment;
import com.tormetia.culturarocafort.fragments.events.SpecialEventsFragment;
import com.tormetia.culturarocafort.fragments.facebook.FacebookFragment;
import com.tormetia.culturarocafort.fragments.home.HomeScreenFragment;
import com.tormetia.culturarocafort.fragments.other.AboutFragment;
import com.tormetia.culturarocafort.fragments.other.ContactFragment;
import com.tormetia.culturarocafort.fragments.other.InformationFragment;
import com.tormetia.culturarocafort.fragments.other.WebViewFragment;
import com.tormetia.culturarocafort.fragments.photos.PhotosFragment;
import com.tormetia.culturarocafort.fragments.posts.PostCategoriesFragment;
import com.tormetia.culturarocafort.fragments.posts.PostCategoryFragment;
import com.tormetia.culturarocafort.fragments.posts.PostFragment;
import com.tormetia.culturarocafort.fragments.twitter.TwitterFragment;
import com.tormetia.culturarocafort.fragments.videos.VideosFragment;
import com.tormetia.culturarocafort.models.SideMenuItem;
import com.tormetia.culturarocafort.notification.NotificationDialog;
import com.tormetia.culturarocafort.services.FirstTimeDownloaderService;
import com.tormetia.culturarocafort.util.Connection;
import com.tormetia.culturarocafort.util.DataStorage;
import com.tormetia.culturarocafort.util.LocaleUtil;
import com.tormetia.culturarocafort.util.Preferences;
import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * La clase MainActivity es la encargada de crear la aplicación principal, incorporar el listado
 * del menú lateral, crear el menú de acciones y mostrar las diferentes pestañas de la aplicación.
 *
 */

public class MainActivity extends ActionBarActivity {

    // Declaración de variables.
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Static, and set true only when the layout contains item_detail_container.
     */
    public static boolean mTwoPane;

    private CharSequence tituloSeccion;
    private CharSequence tituloApp;
    private ArrayList<SideMenuItem> options = new ArrayList<>();

    private FirstDownloadReceiver receiver;

    private static boolean isRegistered = false;
    private FirstRunDialog dialog;
    /**
     * Set when the first download ends while this activity is not resumed, as no fragment may
     * change then. onResume closes the first run instead.
     */
    private boolean firstRunDownloaded;
    /**
     * This is static and shared across instances. Every navigation path writes it, and
     * setDisplayedFragment restores it in onResume.
     */
    public static Fragment displayedFragment;


    /**
     * Al crear la aplicación se establecen las propiedades principales de la barra, el idioma, las diferentes pestañas y se pregunta si es la primera vez
     * que ejecutas la aplicación.
     * 
     * @param savedInstanceState Bundle de datos de la propia aplicación.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // A window feature must be requested before any content is set, so this has to precede
        // setContentView. The spinner is then hidden until something shows it.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_main);

        changeMenuConfiguration();
        setLocale();
        setInterface();
        firstTime();
        rateApp();
        checkForMessages();

        // GCM registration is deferred while the first download runs. removeFirstTimeDialog
        // performs it once the download broadcast arrives.
        if(!DataStorage.isFirstRunRunning() && !isGCMRegistered()) {
            registerGCM();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG","Llamo a OnResume");
        if(!DataStorage.isFirstRunRunning() && !isGCMRegistered()) {
            registerGCM();
        }
        changeMenuConfiguration();
        setLocale();
        setDisplayedFragment();

        if (firstRunDownloaded) {
            firstRunDownloaded = false;
            removeFirstTimeDialog();
        }

        setActionbar();

        checkForMessages();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DEBUG","Llamo a OnPause");
        try {
            // This runs on every pause, not only on destroy. If it throws, the outer catch also
            // skips the receiver cleanup below.
            GCMRegistrar.onDestroy(this.getApplicationContext());
            try {
                // While the first download is running, the receiver stays registered across pauses
                // so the completion broadcast is still heard; onResume then dismisses the dialog.
                if(!DataStorage.isFirstRunRunning()) {
                    // isRegistered is static, so the flag is shared by every instance of this
                    // activity. It guards against unregistering a receiver that was never
                    // registered, which throws.
                    if (receiver != null && isRegistered) {
                        unregisterReceiver(receiver);
                    }
                    isRegistered = false;
                    Log.d("DEBUG","Acabo de destruir el Receiver!");
                }
                else {
                    Log.d("DEBUG","No destruyo el Receiver, porque está cargando datos pror primera vez!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Modifica la configuración del menú de acciones si la versión de Android es
     * mayor o igual a la 3.0.
     */
    private void changeMenuConfiguration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                // This reflects on a private framework field so the overflow menu shows even on
                // devices with a menu key. When the field is absent or inaccessible, the exception
                // is printed and the menu is left as the device reports it.
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setDisplayedFragment() {

        Fragment newFragment;

        // displayedFragment is static, so it survives recreation of this activity. A resume puts
        // it in content_frame and adds a back-stack entry only when this activity does not show it.
        if(displayedFragment == null)  {
            newFragment = new HomeScreenFragment();
        }
        else {
            newFragment = displayedFragment;
        }

        if (newFragment.isAdded() && newFragment.getActivity() == this) {
            return;
        }

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, newFragment)
                    .addToBackStack(null)
                    .commit();
            displayedFragment = newFragment;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Crea todas los iconos y fijar el menú lateral.
     */
    private void setInterface()
    {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // Two-pane mode is detected solely by whether the inflated layout has a detail container.
        if (findViewById(R.id.item_detail_container) != null) {

            mTwoPane = true;
        }

        setDrawer();



        setActionbar();
    }

    private void setActionbar()
    {
        // This assumes the theme provides a support action bar; a null bar would throw here.
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.setIcon(R.drawable.ic_launcher);
        bar.setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * Comprueba si es la primera vez que ejecutas la aplicación o no.
     */
    private void firstTime() {

        Preferences pref = Preferences.getInstance(getApplicationContext());

        // firstTime sets the first-run-running flag before checking the connection. The GCM check
        // in onCreate therefore skips registration even when offline.
        if (pref.isFirstRun()) {

            // This orientation request stays in force until removeFirstTimeDialog replaces it with
            // SCREEN_ORIENTATION_SENSOR.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            DataStorage.setFirstRunRunning(true);

            if (Connection.getConnectionStatus(getApplicationContext())) {

                startFirstTimeDownloaderService();

            } else {

                // Every exit from this dialog calls firstTime again. It keeps reappearing while
                // isFirstRun() holds and there is no connection.
                showNoConnectionDialog();

            }
        }

    }

    /**
     * Carga el listado de elementos del menú superior.
     * 
     * @param menu instancia del menú.
     * @return Un booleano que determina si tiene menú o no.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;

    }

    /**
     * Al hacer clic en itemSelected del Drawer de navegación.
     * 
     * @param item Item seleccionado.
     * @return Un booleano que indica si hay un elemento seleccionado o no.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        if (drawerToggle.onOptionsItemSelected(item)) {

            ret = true;

        } else {

            switch (item.getItemId()) {

                case R.id.action_settings:

                    ret = true;

                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);

                    break;

                case R.id.action_messages:

                    ret = true;

                    Intent messagesIntent = new Intent(MainActivity.this, MessagesActivity.class);
                    startActivity(messagesIntent);

                    break;

                case R.id.action_contact:

                    ret = true;

                    Fragment fragment = new ContactFragment();
                    findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack(null)
                            .commit();

                    displayedFragment = fragment;

                    break;

                default:

                    ret = super.onOptionsItemSelected(item);

            }

        }

        return ret;

    }

    /**
     * Si el usuario no tiene conexión a Internet, se muestra un diálogo anunciándoselo.
     */
    public void showNoConnectionDialog() {

        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setCancelable(true);
        builder.setTitle(R.string.main_no_connection_title);
        builder.setMessage(R.string.main_no_connection_content);
        builder.setPositiveButton(R.string.main_no_connection_button_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        // firstTime runs right after the settings screen is launched, not after
                        // the user returns from it.
                        firstTime();

                    }
                });

        builder.setNegativeButton(R.string.main_no_connection_button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        firstTime();

                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                firstTime();

            }
        });

        builder.show();

    }

    /**
     * Arranca el servicio de descarga de la primera la vez, crea un receptor y muestra un diálogo indicando que comienza la descarga.
     */
    private void startFirstTimeDownloaderService() {

        try {

            receiver = new FirstDownloadReceiver();
            // Only broadcasts with exactly this action reach FirstDownloadReceiver.
            IntentFilter intentFilter = new IntentFilter("com.tormetia.culturarocafort.downloaded.global");

            registerReceiver(receiver, intentFilter);
            // The flag is set only after registerReceiver returns, so a failure there leaves
            // onPause from unregistering.
            isRegistered = true;

            Intent intent = new Intent(getApplicationContext(), FirstTimeDownloaderService.class);
            this.startService(intent);

            dialog = new FirstRunDialog();

            // The instance is kept in a field so removeFirstTimeDialog can dismiss it later.
            dialog.show(getSupportFragmentManager(), "");

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     *  Obtiene el idioma seleccionado en las preferencias existentes, o si no existe lo pone en catalán.
     */
    private void setLocale() {

        String language = Preferences.getInstance(getApplicationContext()).getValue("language");
        // An empty language preference falls back to Catalan ("ca").
        if(language.length()==0){
            language="ca";

        }

        Locale locale = new Locale(language);

        LocaleUtil util = new LocaleUtil(getApplicationContext());

        util.setDefaultLocale(locale);

    }

    /**
     * Elimina el diálogo inicial, registra el elemento GCM y muestra la pantalla Home.
     */
    private void removeFirstTimeDialog() {

        // registerGCM runs while the first-run flag is still set, so the device registers even
        // when notifications_enabled is false. The flag is cleared only after this call.
        registerGCM();

        // dialog is set only in startFirstTimeDownloaderService, which also registers this
        // receiver, so it is set whenever this method is reached through the receiver.
        dialog.dismiss();

        DataStorage.setFirstRunRunning(false);

        // This undoes the orientation request made in firstTime, so the lock lasts only as long as
        // the first download.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        Intent intentResponse = new Intent();
        intentResponse.setAction("com.tormetia.culturarocafort.startup");
        sendBroadcast(intentResponse);

        // Position 0 makes changeFragment take its title from options.get(0). The next line then
        // overrides that title with the literal app name.
        changeFragment(0, new HomeScreenFragment(), options);

        getSupportActionBar().setTitle("Cultura Rocafort");

    }
    /**
     * Solicita la valoración de la aplicación
     */

    public void rateApp() {

        Preferences prefs = Preferences.getInstance(getApplicationContext());

        boolean dontShowAgain = prefs.getValueBoolean("dontshowagain");

        if (!dontShowAgain) {
/**
 * Obtiene el número de veces que se ha ejecutado la app; a partir de 5 ejecuciones, y si han pasado
 * al menos dos días desde la primera, te preguntará si la quieres puntuar (dependiendo de tus preferencias).
 */

            int launchCount = prefs.getValueInt("launch_count");
            // The count increases on every onCreate, including recreations of this activity.
            launchCount++;
            prefs.setValueInt("launch_count", launchCount);

            // A value of -1 means the first launch date is not yet stored. It is saved on the
            // first pass through here.
            Long dateFirstLaunch = prefs.getValueLong("date_firstlaunch");

            if (dateFirstLaunch == -1) {

                dateFirstLaunch = System.currentTimeMillis();
                prefs.setValueLong("date_firstlaunch", dateFirstLaunch);
            }

            // Example: with the fifth launch at 48 h or more after the first, the dialog shows. It
            // then shows on every later launch until dontshowagain is set.
            if (launchCount >= 5) {

                // Wait at least 2 days before opening

                if (System.currentTimeMillis() >= dateFirstLaunch
                        + (2 * 24 * 60 * 60 * 1000)) {

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    new RateAppDialog().show(ft, "");

                }
            }
        }
    }

    private void registerGCM() {

        Preferences preferences = Preferences.getInstance(getApplicationContext());

        boolean enabled = preferences.getValueBoolean("notifications_enabled");

        boolean isFirstRunning = DataStorage.isFirstRunRunning();

        // Registration happens when notifications are enabled or a first run is in progress, and
        // never when an id already exists.
        if((enabled || isFirstRunning) && !isGCMRegistered()) {
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
        }

    }

    private boolean isGCMRegistered() {
        // An empty registration id means the device is not registered.
        return !GCMRegistrar.getRegistrationId(this.getApplicationContext()).equals("");
    }

    /**
     * Muestra el fragmento de contacto.
     * 
     * @param v View de contacto.
     */
    public void showContact(View v) {

        Fragment fragment = new ContactFragment();
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();

        displayedFragment = fragment;
    }

    private void checkForMessages() {

        // A tapped notification names its own message; a plain start shows the last one pushed.
        int id = getIntent().getIntExtra("gcm_message_id", DataStorage.getGcmMessageId());
        getIntent().removeExtra("gcm_message_id");

        // Both -1 and 0 mean no pending message. The id is reset to -1 after showing, so each
        // message opens its dialog once.
        if (!(id == -1 || id == 0)) {

            try {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                new NotificationDialog().setMessageId(id).show(ft, "");

                DataStorage.setGcmMessageId(-1);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Private class to receive an intent of the data downloaded for the first time.
     */

    private class FirstDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The dialog is resumed exactly while this activity is.
            if (dialog.isResumed()) {
                MainActivity.this.removeFirstTimeDialog();
            } else {
                firstRunDownloaded = true;
            }

        }

    }

    /**
     * Método que establece los distintos elementos del menú lateral con sus imágenes correspondientes.
     * Además incluye un listener para detectar el click del elemento y cambiar el fragment mostrado.
     */
    private void setDrawer() {

        // The order of this list must match the switch positions in onItemClick. changeFragment
        // also reads the title by the same index.
        options.add (new SideMenuItem( getString(R.string.bar_title_home),                 R.drawable.ic_menu_home));

        options.add (new SideMenuItem( getString(R.string.bar_next_events),                 R.drawable.ic_menu_next_events));
        options.add (new SideMenuItem( getString(R.string.bar_posts_title),                  R.drawable.ic_menu_news));
        options.add (new SideMenuItem( getString(R.string.bar_post_categories_title),        R.drawable.ic_menu_categories));

        options.add (new SideMenuItem( getString(R.string.bar_special_events),              R.drawable.ic_menu_special_events));

        options.add (new SideMenuItem( getString(R.string.bar_favorite_title),            R.drawable.ic_menu_favorite));

        options.add (new SideMenuItem( getString(R.string.bar_events_title),                  R.drawable.ic_menu_events));

        options.add (new SideMenuItem( getString(R.string.bar_categories_title),          R.drawable.ic_menu_categories));

        options.add (new SideMenuItem( getString(R.string.bar_title_photos),               R.drawable.ic_menu_photos));

        options.add (new SideMenuItem( getString(R.string.bar_title_videos),               R.drawable.ic_menu_videos));

        options.add (new SideMenuItem( getString(R.string.bar_title_twitter),              R.drawable.ic_menu_twitter));

        options.add (new SideMenuItem( getString(R.string.bar_title_facebook),             R.drawable.ic_menu_facebook));

        options.add (new SideMenuItem( getString(R.string.bar_title_services),             R.drawable.ic_menu_services));

        options.add (new SideMenuItem( getString(R.string.bar_information_title),          R.drawable.ic_menu_information));
        options.add (new SideMenuItem( getString(R.string.bar_title_about),                R.drawable.ic_menu_about));

        drawerList.setAdapter(new SideMenuAdapter(getSupportActionBar().getThemedContext(),

                R.layout.side_menu_item, options));

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // options holds 15 items, so positions run from 0 to 14. Each position sets a
                // fragment before changeFragment dereferences it.
                Fragment fragment = null;

                switch (position) {

                    case 0:

                        fragment = new HomeScreenFragment();

                        break;

                    case 1:

                        fragment = new NextEventsFragment();

                        break;

                    case 2:

                        fragment = new PostFragment();

                        break;

                    case 3:

                        fragment = new PostCategoriesFragment();

                        break;

                    case 4:

                        fragment = new SpecialEventsFragment();

                        break;

                    case 5:

                        fragment = new FavoriteEventsFragment();

                        break;

                    case 6:

                        fragment = new EventsFragment();

                        break;

                    case 7:

                        fragment = new EventCategoriesFragment();

                        break;


                    case 8:

                        fragment = new PhotosFragment();

                        break;

                    case 9:

                        fragment = new VideosFragment();

                        break;

                    case 10:

                        fragment = new TwitterFragment();

                        break;

                    case 11:

                        fragment = new FacebookFragment();

                        break;

                    case 12:

                        // Position 12 sits under the services title. It reuses
                        // PostCategoryFragment, restricted through the "categories" argument to a
                        // single category id.
                        fragment = new PostCategoryFragment();

                        Bundle bundle = new Bundle();
                        bundle.putIntArray("categories", new int[]{49});

                        fragment.setArguments(bundle);

                        break;

                    case 13:

                        fragment = new InformationFragment();

                        break;

                    case 14:

                        fragment = new AboutFragment();

                        break;

                }

                changeFragment(position, fragment, options);

            }

        });

        // Both titles start as the activity title. tituloSeccion changes with each navigation,
        // while tituloApp stays fixed.
        tituloSeccion = tituloApp = getTitle();

        /**
         * Esta funcion comprobará el estado en el que se encuentra el Menú Lateral, si está abierto/cerrado
         * y cambiará la interfaz visual.
         */
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.drawable.ic_menu,  /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            public void onDrawerClosed(View view) {

                getSupportActionBar().setTitle(tituloSeccion);
                // The options menu is rebuilt whenever the drawer opens or closes.
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);

            }

            public void onDrawerOpened(View drawerView) {

                getSupportActionBar().setTitle(tituloApp);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);

            }

        };

        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Comprueba en que Fragment se pincha y lo muestra.
     * 
     * @param position Posición que ha sido pulsada.
     * @param fragment El fragment que hay que cambiar.
     * @param options Listado completo de Side Menu Items.
     */

    private void changeFragment(int position, Fragment fragment, ArrayList<SideMenuItem> options) {

        // The previous top entry is popped first, so drawer navigation swaps the current screen
        // instead of growing the back stack. The pop is queued and runs before the commits below.
        getSupportFragmentManager().popBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // content_frame is shown again on every call because the two-pane branches hide it.
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);

        String className = fragment.getClass().getSimpleName();

        // Classes are matched by simple class name, so a renamed fragment class falls through to
        // the default branch.
        if (className.equals("PhotosFragment")) {

            if (mTwoPane) {

                fragmentManager.beginTransaction()
                        .replace(R.id.item_detail_container, fragment)
                        .addToBackStack(null)
                        .commit();

                findViewById(R.id.content_frame).setVisibility(View.GONE);

            } else {

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();

            }

        } else if (className.equals("InformationFragment")) {

            if (mTwoPane) {

                fragmentManager.beginTransaction()
                        .replace(R.id.item_detail_container, fragment)
                        .addToBackStack(null)
                        .commit();

                findViewById(R.id.content_frame).setVisibility(View.GONE);

            } else {

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }

        } else if (className.equals("TwitterFragment")) {

            if (mTwoPane) {

                // In two-pane mode the detail pane gets a WebViewFragment without a back-stack
                // entry, while the selected fragment goes into content_frame.
                fragmentManager.beginTransaction()
                        .replace(R.id.item_detail_container, new WebViewFragment())
                        .commit();

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();

            } else {

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();

            }

        } else if (className.equals("VideosFragment")) {

            if (mTwoPane) {

                fragmentManager.beginTransaction()
                        .replace(R.id.item_detail_container, new WebViewFragment())
                        .addToBackStack(null)
                        .commit();

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();

            } else {

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();

            }

        } else {

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .commit();

        }
// Establece el menu lateral con el elemento seleccionado mostrado.
        drawerList.setItemChecked(position, true);

        // position must be a valid index into options.
        tituloSeccion = options.get(position).getTitle();

        getSupportActionBar().setTitle(tituloSeccion);

        drawerLayout.closeDrawer(drawerList);

        displayedFragment = fragment;
    }

    /**
     * Tras crear la actividad, sincroniza el estado del botón del menú lateral.
     * 
     * @param savedInstanceState Bundle de datos de la propia aplicación.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // The drawer icon state is synced only after the activity has restored its state.
        drawerToggle.syncState();

    }

    /**
     * Si se produce algún cambio en el contenido, esta funcion cambiará los elementos que se le hayan indicado.
     * 
     * @param newConfig Configuración de los nuevos datos.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to keep its icon consistent.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Cambia el menú de preparación.
     * 
     * @param menu Contiene los elementos del nuevo menú preparado.
     * @return Un booleano que indica si todo ha salido bien.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Detecta si se ha pulsado el botón de atrás. Si no quedan fragmentos en la pila, cierra la app; si no, vuelve al fragmento anterior.
     * 
     * @param keyCode KeyCode seleccionado.
     * @return false si se ha pulsado el botón de atrás; si no, el resultado de la clase padre.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The count is read before any pop. With no entries, or on the home screen as the only
            // entry, back closes the activity.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0
                    || (getSupportFragmentManager().getBackStackEntryCount() == 1
                    && getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeScreenFragment)) {

                finish();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

                // When only one other screen remains, back pops it and pushes a fresh home screen,
                // so back from a single screen lands on home instead of exiting.
                getSupportFragmentManager().popBackStack();
                
                removeCurrentFragment();
                Fragment fragment = new HomeScreenFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
                displayedFragment = fragment;

            } else {

                getSupportFragmentManager().popBackStack();
                removeCurrentFragment();

            }

            // For BACK, super.onKeyDown is never called, so only the handling above applies.
            ret = false;

        } else {

            ret = super.onKeyDown(keyCode, event);

        }

        return ret;

    }

    /**
     * Elimina el Fragment actual.
     * 
     * */
    public void removeCurrentFragment() 
    {
        String fragName = "";
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The detail pane is checked first. Only a fragment found there is removed by this
        // transaction.
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.item_detail_container);


        if (currentFrag != null) {

            fragName = currentFrag.getClass().getSimpleName();

            transaction.remove(currentFrag);
            // The two-pane screens hide content_frame, which shows again without them.
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        }
        else 
        {
            if (fragName.length() == 0) {

                currentFrag = getSupportFragmentManager().findFragmentById(R.id.content_frame);


                if (currentFrag != null) {

                    fragName = currentFrag.getClass().getSimpleName();

                    // When the home screen is showing, nothing is committed and displayedFragment
                    // is left unchanged.
                    if(fragName.equals("HomeScreenFragment"))
                    {
                        return;
                    }

                    // A fragment in content_frame is not removed here; only the action bar is
                    // reset and displayedFragment updated.
                    setActionbar();
                }
            }

        }

        transaction.commit();
        // The pop queued before this runs first, so content_frame then holds the screen shown next.
        getSupportFragmentManager().executePendingTransactions();
        displayedFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
