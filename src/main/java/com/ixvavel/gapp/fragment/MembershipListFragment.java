/*
 * Lists catalog sections in a ListView, one row per section showing its title and subtitle, and
 * hands the tapped section to a registered listener. The caller sets the section list and the
 * listener. onCreateView builds the list, keeps the inflater and attaches an adapter that reads
 * the fragment's memberships field each time the list asks for rows. Row views are recycled
 * through a holder stored in each view's tag, so a row inflated once is rebound rather than
 * inflated again.
 */
package com.ixvavel.gapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvavel.gapp.R;
import com.ixvavel.gapp.model.CatalogSection;

import common.checks.Checks;

import java.lang.ref.WeakReference;
import java.util.List;

public class MembershipListFragment extends Fragment {

    public interface OnMembershipSelectedListener {
        void onMembershipSelected(CatalogSection membership);
    }

    private ListView listView;
    private MembershipAdapter adapter;
    private LayoutInflater inflater;
    private List<CatalogSection> memberships;
    private OnMembershipSelectedListener listener;

    /**
     * The list is passed to Checks.checkNotNull before being stored. Nothing tells an attached
     * adapter about the new list, so rows already drawn change only when the ListView next asks
     * the adapter for data.
     */
    public void setMemberships(List<CatalogSection> memberships) {
        Checks.checkNotNull(memberships);
        this.memberships = memberships;
    }

    public void setListener(OnMembershipSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for createItemView, so rows can only be built after this method has run.
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.fragment_membership_list, container, false);
        this.listView = root.findViewById(R.id.list_view);
        this.adapter = new MembershipAdapter();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped while no listener is set; the position indexes memberships, the
                // list this row was drawn from.
                if (listener != null) {
                    CatalogSection membership = memberships.get(position);
                    listener.onMembershipSelected(membership);
                }
            }
        });
        return root;
    }

    class MembershipViewHolder {
        /**
         * Weak references to the row's own TextViews; the row holds them as children and this
         * holder as its tag, so they stay reachable while the row exists.
         */
        public WeakReference<TextView> titleView;
        public WeakReference<TextView> subtitleView;
    }

    class MembershipAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No list yet means zero rows rather than an error.
            return memberships != null ? memberships.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return memberships != null ? memberships.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so an item's id changes whenever the list order
            // changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when its tag carries a holder; any other view is
            // replaced by a freshly inflated one.
            MembershipViewHolder holder = convertView == null ? null : (MembershipViewHolder) convertView.getTag();
            if (null == convertView || holder == null) {
                holder = new MembershipViewHolder();
                convertView = this.createItemView(parent, holder);
            }

            CatalogSection membership = memberships.get(position);
            this.bindMembership(membership, holder);
            return convertView;
        }

        /**
         * Both text fields are overwritten on every bind, so a recycled row never keeps the
         * previous section's texts.
         */
        private void bindMembership(CatalogSection membership, MembershipViewHolder holder) {
            Checks.checkNotNull(membership);
            TextView titleView = holder.titleView.get();
            titleView.setText(membership.title);

            TextView subtitleView = holder.subtitleView.get();
            subtitleView.setText(membership.subtitle);
        }

        private View createItemView(ViewGroup parent, MembershipViewHolder holder) {
            View root = inflater.inflate(R.layout.item_membership, parent, false);

            // The view lookups run once per inflated row, not on every bind.
            holder.titleView = new WeakReference<>((TextView) root.findViewById(R.id.membership_title));
            holder.subtitleView = new WeakReference<>((TextView) root.findViewById(R.id.membership_subtitle));
            root.setTag(holder);

            return root;
        }
    }

}
