/*
 * Builds reader settings popups anchored to a view: a theme list, a brightness bar, and a font
 * menu with a size group and a font face list. Each show method makes a new ReaderSettingsPopup in
 * its own mode and passes it the ReloadListener from setListener, which is null unless setListener
 * ran first. Menu items call the caller's listener and then dismiss the popup they belong to.
 */
package melnevex.lib.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import melnevex.lib.ui.listener.FontChangeListener;
import melnevex.lib.ui.listener.ReaderActionListener;
import melnevex.lib.ui.listener.ReloadListener;

public class ReaderOptionsPanel {

    /**
     * Mode codes handed to ReaderSettingsPopup: 0 for theme, 1 for simple, 2 for font.
     */
    private static int themeMenuMode = 0;
    private static int simpleMenuMode = 1;
    private static int fontMenuMode = 2;

    private Activity activity;
    private Context context;
    private ReloadListener listener;
    private ReaderSettingsPopup popup;


    public ReaderOptionsPanel(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * The ReaderActionListener parameter hides the ReloadListener field, so the field is read as
     * this.listener when the popup is made.
     */
    public void showThemeMenu(View anchor, final ReaderActionListener listener, int currentTheme) {
        context = anchor.getContext();
        final ReaderSettingsPopup popup = new ReaderSettingsPopup(anchor, themeMenuMode, this.listener);
        MenuItem2 normalTheme = new MenuItem2();
        MenuItem2 sepiaTheme = new MenuItem2();
        MenuItem2 night = new MenuItem2();

        normalTheme.setLabel("Normal");
        sepiaTheme.setLabel("Sepia");
        night.setLabel("Night");

        // Every item starts with Color.BLACK as its id; the current theme's item is switched to
        // Color.GRAY below.
        normalTheme.setItemId(Color.BLACK);
        sepiaTheme.setItemId(Color.BLACK);
        night.setItemId(Color.BLACK);

        // Normal calls onOpen, Sepia calls onClose and Night calls onRefresh on the given
        // listener, each before dismissing the popup.
        normalTheme.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpen();
                popup.dismiss();
            }
        });

        sepiaTheme.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
                popup.dismiss();
            }
        });

        night.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefresh();
                popup.dismiss();
            }
        });

        // Marks the current theme: 0 for Normal, 1 for Night, 2 for Sepia; any other value marks
        // none. These codes follow the order in which items are added below (Normal, Night,
        // Sepia), not the order in which they were made.
        if (currentTheme == 0) {
            normalTheme.setItemId(Color.GRAY);
        } else if (currentTheme == 1) {
            night.setItemId(Color.GRAY);
        } else if (currentTheme == 2) {
            sepiaTheme.setItemId(Color.GRAY);
        }

        // add items to popup
        popup.addItem(normalTheme);
        popup.addItem(night);
        popup.addItem(sepiaTheme);

        // show popup like dropdown list
        popup.show();
    }

    /**
     * No menu items in this mode; the popup shows only its brightness bar.
     */
    public void showSimpleMenu(View anchor) {
        context = anchor.getContext();
        final ReaderSettingsPopup popup = new ReaderSettingsPopup(anchor, simpleMenuMode, listener);
        popup.setUpBrightnessBar();
        popup.show();
    }

    public void showFontMenu(View anchor, final FontChangeListener listener, int currentSize, String currentFont) {
        context = anchor.getContext();
        final ReaderSettingsPopup popup = new ReaderSettingsPopup(anchor, fontMenuMode, this.listener);
        // The current size goes to the popup before its size group is bound. This method never
        // reports a size change itself.
        popup.mapFontSizeToId(currentSize);
        popup.bindFontSizeGroup();

        MenuItem2 sansSerif = new MenuItem2();
        MenuItem2 serif = new MenuItem2();
        MenuItem2 angsima = new MenuItem2();
        MenuItem2 bromlila = new MenuItem2();
        MenuItem2 corada = new MenuItem2();

        sansSerif.setLabel("Sans-Serif");
        serif.setLabel("Serif");
        angsima.setLabel("Angsima");
        bromlila.setLabel("Bromlila");
        corada.setLabel("Corada");

        // All font items keep Color.BLACK, and the current font is marked with setChecked instead.
        sansSerif.setItemId(Color.BLACK);
        serif.setItemId(Color.BLACK);
        angsima.setItemId(Color.BLACK);
        bromlila.setItemId(Color.BLACK);
        corada.setItemId(Color.BLACK);

        sansSerif.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSansSerif();
                popup.dismiss();
            }
        });
        serif.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSerif();
                popup.dismiss();
            }
        });
        angsima.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAngsima();
                popup.dismiss();
            }
        });
        bromlila.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBromlila();
                popup.dismiss();
            }
        });
        corada.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCorada();
                popup.dismiss();
            }
        });



        // Matching ignores case, so "SERIF" marks Serif. An unknown name marks nothing, and a null
        // currentFont throws NullPointerException before the popup is shown.
        if (currentFont.equalsIgnoreCase("sans-serif")) {
            sansSerif.setChecked(true);
        } else if (currentFont.equalsIgnoreCase("serif")) {
            serif.setChecked(true);
        } else if (currentFont.equalsIgnoreCase("Angsima")) {
            angsima.setChecked(true);
        } else if (currentFont.equalsIgnoreCase("Bromlila")) {
            bromlila.setChecked(true);
        } else if (currentFont.equalsIgnoreCase("Corada")) {
            corada.setChecked(true);
        }

        // add items to popup
        popup.addItem(sansSerif);
        popup.addItem(serif);
        popup.addItem(angsima);
        popup.addItem(bromlila);
        popup.addItem(corada);

        // show popup like dropdown list
        popup.show();
    }

}
