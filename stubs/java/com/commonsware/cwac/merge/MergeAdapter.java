// Stand-in for CommonsWare's cwac-merge MergeAdapter (not served by any registry): joins adapters and
// single views into one list adapter. Each position answers from the piece that holds it; a single view's
// row is not enabled.
package com.commonsware.cwac.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MergeAdapter extends BaseAdapter {
    private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
    }

    public void addView(final View view) {
        pieces.add(new BaseAdapter() {
            public int getCount() {
                return 1;
            }

            public Object getItem(int position) {
                return view;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        });
    }

    /**
     * The piece that holds a position. offset[0] receives the position within that piece, offset[1] the
     * number of view types of the pieces before it.
     */
    private ListAdapter pieceAt(int position, int[] offset) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) {
                offset[0] = position;
                return piece;
            }
            position -= piece.getCount();
            offset[1] += piece.getViewTypeCount();
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    public Object getItem(int position) {
        int[] offset = new int[2];
        return pieceAt(position, offset).getItem(offset[0]);
    }

    public long getItemId(int position) {
        int[] offset = new int[2];
        return pieceAt(position, offset).getItemId(offset[0]);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] offset = new int[2];
        return pieceAt(position, offset).getView(offset[0], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    /** Types are numbered piece by piece, so rows of different pieces never share a recycled view. */
    @Override
    public int getItemViewType(int position) {
        int[] offset = new int[2];
        ListAdapter piece = pieceAt(position, offset);
        int type = piece.getItemViewType(offset[0]);
        return type < 0 ? type : offset[1] + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] offset = new int[2];
        return pieceAt(position, offset).isEnabled(offset[0]);
    }
}
