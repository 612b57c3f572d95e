/*
 * Shows a list of AudioBookInfo items as AudioItemView rows, each built with the adapter's
 * context, item callback and SpiceManager. Views are created in code rather than inflated, and
 * every item uses the same view kind. A click reports the item's current adapter position to the
 * optional BookClickListener.
 */
package melnevex.libv3.ui.promotion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.ui.audiobook.AudioItemView;
import melnevex.libv3.ui.audiobook.ItemActionListener;

/**
 * Binds each {@link AudioBookInfo} to an {@link AudioItemView}.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    // Passed on to each item view
    private ItemActionListener viewCallback;

    // Each book item will inflate to this context
    private Context context;

    /**
     * Held by reference; may be null, in which case getItemCount returns 0.
     */
    private List<AudioBookInfo> books;

    // Click action
    private BookClickListener clickListener;

    /**
     * Handed to each AudioItemView when it is created.
     */
    private SpiceManager spiceManager;

    public BookListAdapter(Context context, ItemActionListener viewCallback, SpiceManager spiceManager,
                            List<AudioBookInfo> books) {
        this.context = context;
        this.viewCallback = viewCallback;
        this.spiceManager = spiceManager;
        this.books = books;
    }

    /**
     * Sets the listener that receives the position of a clicked book.
     *
     * @param clickListener the listener
     */
    public void setClickListener(BookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // --------------------------------------------------------
    // Stuff for override in Adapter

    @Override
    public void onBindViewHolder(BookViewHolder viewHolder, int position) {
        bindBook(viewHolder, position);
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createBookView(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        if (books == null) return 0;
        return books.size();
    }

    // --------------------------------------------------------
    // Basic manipulation

    public BookViewHolder createBookView(ViewGroup viewGroup, int i) {
        // viewGroup and the view type are ignored; each row is a new AudioItemView built from the
        // stored context.
        AudioItemView bookView = new AudioItemView(context, viewCallback, spiceManager);

        return new BookViewHolder(bookView);
    }

    public void bindBook(final BookViewHolder viewHolder, int position) {
        AudioItemView bookView = viewHolder.bookView;

        // Rebinds the recycled view to the book at this position.
        bookView.bind(books.get(position));
        bookView.setSoundEffectsEnabled(true);

        // Click listener
        bookView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition is read at click time, so it follows list changes and can
                    // be RecyclerView.NO_POSITION (-1) once the item is gone.
                    clickListener.onBookClick(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Receives the adapter position of a clicked book.
     */
    public interface BookClickListener {
        void onBookClick(int position);
    }

    // --------------------------------------------------------
    // View Item holder

    public class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AudioItemView bookView;

        public BookViewHolder(View v) {
            super(v);
            // The cast requires the view to be an AudioItemView, which createBookView ensures.
            bookView = (AudioItemView) v;

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
