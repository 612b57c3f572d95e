/*
 * A horizontal bar, inflated from a layout, that shows a title and three buttons and sends each
 * button's clicks to the one ActionListener given at construction. The constructor looks up the
 * child views, wires the click handlers and picks a default title from the content-type integer.
 * After that, the setters can change button text, button visibility and the title at any time.
 */
package melnevex.libv3.ui.actionbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;

public class ActionBarView extends LinearLayout {
    /**
     * Dereferenced on every button tap, so the constructor must receive a non-null listener.
     */
    private ActionListener listener;
    private TextView titleView;
    private Button primaryButton;
    private Button secondaryButton;
    private Button tertiaryButton;
    private final LinearLayout container;

    public void setSecondaryText(String text) {
        secondaryButton.setText(text);
    }

    public void setPrimaryText(String text) {
        primaryButton.setText(text);
    }

    public void setTertiaryText(String text) {
        tertiaryButton.setText(text);
    }

    public void setTitle(String s) {
        titleView.setText(s);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), where GONE also frees the
     * button's space in the bar.
     */
    public void setSecondaryVisibility(int visibility) {
        secondaryButton.setVisibility(visibility);
    }

    public void setPrimaryVisibility(int visibility) {
        primaryButton.setVisibility(visibility);
    }

    public void setTertiaryVisibility(int visibility) {
        tertiaryButton.setVisibility(visibility);
    }

    public ActionBarView(Context context, int bookType, ActionListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the cast holds and the
        // layout params below apply to the ActionBarView.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.action_bar_view, this, true);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleView = (TextView) view.findViewById(R.id.action_bar_title);
        container = (LinearLayout) view.findViewById(R.id.action_bar_container);
        // An empty listener still makes the container clickable, so taps on the bar's background
        // are consumed here instead of reaching views behind it.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        primaryButton = (Button) view.findViewById(R.id.primary_button);
        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionBarView.this.listener.onPrimaryClick();
            }
        });

        secondaryButton = (Button) view.findViewById(R.id.secondary_button);
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionBarView.this.listener.onSecondaryClick();
            }
        });

        tertiaryButton = (Button)  view.findViewById(R.id.tertiary_button);
        tertiaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionBarView.this.listener.onTertiaryClick();
            }
        });

        // BOOK, NOVEL and the third book type share the book title, MAGAZINE and NEWSPAPER share
        // the magazine title, and AUDIO has its own; any other type keeps the layout's text until
        // setTitle is called.
        if( bookType == ContentType.BOOK.getIntValue() ||
            bookType == ContentType.NOVEL.getIntValue() ||
            bookType == ContentType.DISNEYBOOK.getIntValue() ) {

            titleView.setText(getContext().getResources().getString(R.string.title_book));
        }
        else if( bookType == ContentType.MAGAZINE.getIntValue() ||
                 bookType == ContentType.NEWSPAPER.getIntValue() ) {

            titleView.setText(getContext().getResources().getString(R.string.title_magazine));
        }
        else if( bookType == ContentType.AUDIO.getIntValue() ) {

            titleView.setText(getContext().getResources().getString(R.string.title_audio));
        }

    }

    public interface ActionListener {
        void onPrimaryClick();
        void onSecondaryClick();
        void onTertiaryClick();
    }
}
