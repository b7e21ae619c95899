/*
 * Feeds a list view with one row per AccountEntry, showing its description, its date string and
 * its value formatted as currency, with a color that depends on the value's sign. The adapter
 * reads the list it was given directly rather than a copy.
 */
package br.com.velnemex.fgtslite.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.velnemex.fgtslite.R;
import br.com.velnemex.fgtslite.model.AccountEntry;
import br.com.velnemex.fgtslite.util.FgtsFormatUtils;

import java.util.List;

public class ExtratoAdapter extends BaseAdapter {

    private Context context;
    private List<AccountEntry> items;

    public ExtratoAdapter(Context context, List<AccountEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the position and not the entry.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        AccountEntry item = items.get(i);

        // A new row is inflated on every call, and the recycled view passed in is ignored.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.extrato_item, null);

        TextView descricaoView = (TextView) rowView.findViewById(R.id.textDescricao);
        descricaoView.setText(item.getDescricao());

        TextView valorView = (TextView) rowView.findViewById(R.id.textValor);
        valorView.setText(FgtsFormatUtils.formatCurrency(item.getValor()));

        TextView dataView = (TextView) rowView.findViewById(R.id.textData);
        dataView.setText(item.getData());

        // Only values above zero get verde_500. Zero and negative values fall to the else branch
        // and get vermelho_500.
        if (item.getValor() > 0) {
            valorView.setTextColor(ContextCompat.getColor(context, R.color.verde_500));
        } else
            valorView.setTextColor(ContextCompat.getColor(context, R.color.vermelho_500));

        return rowView;
    }
}
