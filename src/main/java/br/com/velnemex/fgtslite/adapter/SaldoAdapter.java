/*
 * Feeds a list view with one row per FgtsAccount, showing the company name and the balance
 * formatted as currency. The admission date line appears only when the account has a non-empty
 * date. The adapter reads the list it was given directly rather than a copy.
 */
package br.com.velnemex.fgtslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.velnemex.fgtslite.R;
import br.com.velnemex.fgtslite.model.FgtsAccount;
import br.com.velnemex.fgtslite.util.FgtsFormatUtils;

import java.util.List;

public class SaldoAdapter extends BaseAdapter {

    private Context context;
    private List<FgtsAccount> accounts;

    public SaldoAdapter(Context context, List<FgtsAccount> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int i) {
        return accounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the position and not the account.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        FgtsAccount account = accounts.get(i);

        // A new row is inflated on every call, and the recycled view passed in is ignored.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.saldo_item, null);

        TextView empView = (TextView) rowView.findViewById(R.id.textTitle);
        empView.setText(account.getNomeEmpresa());

        TextView saldoView = (TextView) rowView.findViewById(R.id.textSaldo);
        saldoView.setText(FgtsFormatUtils.formatCurrency(account.getValorSaldo()));

        TextView admissaoView = (TextView) rowView.findViewById(R.id.textAdmissao);
        String dataAdmissao = account.getDataAdmissao();
        // A null or empty date hides the line with GONE, so it takes no space. Otherwise the line
        // shows the data_admissao string resource, a space, then the date.
        if (dataAdmissao != null && !dataAdmissao.equals("")) {
            admissaoView.setText(context.getString(R.string.data_admissao) + " " + dataAdmissao);
            admissaoView.setVisibility(View.VISIBLE);
        } else
            admissaoView.setVisibility(View.GONE);

        return rowView;
    }
}
