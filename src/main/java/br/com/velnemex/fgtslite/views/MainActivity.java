/*
 * Login screen that fetches FGTS balances for a PIS number and password, then shows them as a
 * sorted list with a total. startLogin validates the form on the UI thread and hands the cleaned
 * PIS, password and query type to StatementFetcher. On success, showBalances caches the accounts
 * with a salted password hash, records the PIS in a comma-separated history, and saves or clears
 * the remembered credentials. On errors other than timeout, restoreFromCache shows the cached
 * accounts if the same PIS and password match the last cache. The options menu swaps a chart entry
 * and a history entry depending on whether balances are on screen.
 */
package br.com.velnemex.fgtslite.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.velnemex.fgtslite.R;
import br.com.velnemex.fgtslite.adapter.SaldoAdapter;
import br.com.velnemex.fgtslite.preferences.PreferenceStore;
import br.com.velnemex.fgtslite.extrato.ResultCallback;
import br.com.velnemex.fgtslite.extrato.StatementFetcher;
import br.com.velnemex.fgtslite.model.FgtsAccount;
import br.com.velnemex.fgtslite.util.ApiConstants;
import br.com.velnemex.fgtslite.util.FgtsFormatUtils;
import br.com.velnemex.fgtslite.util.MaskWatcherFactory;

import com.db.chart.Tools;
import com.db.chart.model.Bar;
import com.db.chart.model.BarSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.BarChartView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class MainActivity extends BaseRateActivity {

    private TextView textLogout, textTotal, textRegisterPassword;
    private EditText editPis, editPassword;
    private Button buttonLogin;
    private LinearLayout layoutLogin, layoutSaldoHead;
    private RelativeLayout layoutSaldos;
    private ProgressDialog progressDialog;
    private CheckBox checkRemember;
    private ListView listView;
    /**
     * Hides the inherited prefs field. Both are assigned the default SharedPreferences in
     * onCreate, so this class and BaseRateActivity read the same store.
     */
    private SharedPreferences prefs;
    /**
     * Accounts currently shown. The same list object is sorted and handed to SaldoAdapter, so list
     * positions index straight into it.
     */
    private List<FgtsAccount> contas;
    /**
     * Null until onCreateOptionsMenu runs, which is why every use is guarded. Both items are set
     * together, so checking graphicItem covers historicoItem.
     */
    MenuItem graphicItem, historicoItem;
    /**
     * Query type passed to StatementFetcher: 1 when the summary radio button is checked, 2 for any
     * other choice.
     */
    private int consultaTipo;
    private AppBarLayout appBar;
    private Toolbar toolbar;

    /**
     * Joins entries with commas as the inverse of splitHistory, e.g. ["111", "222"] becomes
     * "111,222". Any exception during the join is swallowed.
     */
    private String arrayToString(List<String> array) {
        String r = "";
        try {
            StringBuilder buff = new StringBuilder();
            String separador = "";
            for (String row : array) {
                buff.append(separador).append(row);
                separador = ",";
            }
            r = buff.toString();
        } catch (Exception ignored) {
        }
        return r;
    }

    /**
     * Called with freshly fetched accounts. A null or empty result is treated like a failed fetch
     * and falls back to the cache, and the method returns there whether or not the cache matched.
     */
    private void showBalances(String pis, String password, double total) {
        if (contas == null || contas.isEmpty()) {
            if (restoreFromCache(pis, password)) {
                if (graphicItem != null) {
                    graphicItem.setVisible(true);
                    historicoItem.setVisible(false);
                }
            }
            return;
        }

        // Caching happens before sorting, so the stored JSON keeps the fetch order.
        // restoreFromCache sorts again after loading.
        saveCache(pis, password);

        // Relies on FgtsAccount's natural ordering, which also sets the order of the chart bars.
        Collections.sort(contas);

        SaldoAdapter adapter = new SaldoAdapter(MainActivity.this, contas);
        listView.setAdapter(adapter);
        textTotal.setText(FgtsFormatUtils.formatCurrency(total));

        layoutLogin.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        layoutSaldos.setVisibility(View.VISIBLE);
        layoutSaldoHead.setVisibility(View.VISIBLE);
        layoutSaldoHead.startAnimation(anim);
        layoutSaldos.startAnimation(anim);

        // Salvando histórico de consulta:
        List<String> list = splitHistory(prefs.getString("list_fgts", null));
        try {
            // A new PIS goes to the front, while one already listed keeps its place. For history
            // "A,B", adding B leaves "A,B" and adding C gives "C,A,B".
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
                list.add(pis);
            } else {
                if (!list.contains(pis)) {
                    list.add(0, pis);
                }
            }

            // History is written back only for a non-empty PIS.
            if (pis != null && !pis.equals("")) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("list_fgts", arrayToString(list));
                ed.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remember-me: putting null removes a key, and onCreate then prefills nothing because it
        // needs both values.
        if (checkRemember.isChecked()) {
            // save
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(ApiConstants.pisKey, pis);
            ed.putString(ApiConstants.passKey, password);
            ed.commit();
        } else {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(ApiConstants.pisKey, null);
            ed.putString(ApiConstants.passKey, null);
            ed.commit();
        }

        if (graphicItem != null) {
            graphicItem.setVisible(true);
            historicoItem.setVisible(false);
        }
    }

    /**
     * Succeeds only when pis equals the PIS stored by the last saveCache and hashing password with
     * the stored salt reproduces the stored hash. Any other password, or no cache at all, returns
     * false without touching the screen. On success it rebuilds the same view state as
     * showBalances from the cached JSON.
     */
    private boolean restoreFromCache(String pis, String password) {
        String senhaCache = prefs.getString("cache_senha", null);
        if (pis.equals(PreferenceStore.getInstance().getPis(this)) && senhaCache != null
                && senhaCache.equals(passwordHash(password, prefs.getString("cache_salt", "")))) {
            Gson gson = new Gson();
            try {
                contas = gson.fromJson(PreferenceStore.getInstance().getListFGTS(this), new TypeToken<ArrayList<FgtsAccount>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed parse is only printed and leaves contas as it was, so only a null value
            // aborts the restore here.
            if (contas == null)
                return false;

            Collections.sort(contas);
            SaldoAdapter adapter = new SaldoAdapter(MainActivity.this, contas);
            listView.setAdapter(adapter);
            // The total is not cached, so it is summed again, e.g. balances 1200.50 and 300.00
            // give 1500.50.
            double total = 0.0d;
            for (FgtsAccount conta : contas) {
                total += conta.getValorSaldo();
            }
            textTotal.setText(FgtsFormatUtils.formatCurrency(total));

            layoutLogin.setVisibility(View.GONE);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
            layoutSaldos.setVisibility(View.VISIBLE);
            layoutSaldoHead.setVisibility(View.VISIBLE);
            layoutSaldoHead.startAnimation(anim);
            layoutSaldos.startAnimation(anim);

            List<String> list = splitHistory(prefs.getString("list_fgts", null));
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
                list.add(pis);
            } else {
                if (!list.contains(pis)) {
                    list.add(0, pis);
                }
            }

            if (checkRemember.isChecked()) {
                // save
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString(ApiConstants.pisKey, pis);
                ed.putString(ApiConstants.passKey, password);
                ed.commit();
            } else {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString(ApiConstants.pisKey, null);
                ed.putString(ApiConstants.passKey, null);
                ed.commit();
            }

            return true;
        }
        return false;
    }

    /**
     * Creates a new non-cancelable dialog on each call, so the user cannot dismiss it while a
     * fetch runs. hideProgress reaches only the most recent one.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Stores the account JSON and PIS through PreferenceStore, then a fresh 16-byte random salt
     * and its matching password hash, so each successful fetch replaces the previous salt and
     * hash. Exceptions are only printed, which can leave the PIS and list updated without a new
     * hash.
     */
    private void saveCache(String pis, String password) {
        try {
            // Cache:
            Gson gson = new Gson();
            PreferenceStore.getInstance().setPis(this, pis);
            PreferenceStore.getInstance().setListFGTS(this, gson.toJson(contas));
            // Only the password that fetched these balances opens them offline
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // NO_WRAP keeps the salt on one line. This same Base64 text, not the raw bytes, is
            // what passwordHash later turns into UTF-8 salt bytes.
            String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
            prefs.edit().putString("cache_salt", saltText).putString("cache_senha", passwordHash(password, saltText)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and a 160-bit key, so the 20 output bytes become a
     * 28-character Base64 string. Returns null on any failure, and null never equals a stored hash
     * in restoreFromCache.
     */
    private String passwordHash(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 160);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null gives an empty list. Otherwise the comma-separated history is split, e.g. "111,222"
     * into [111, 222], and copied into an ArrayList so callers can insert into it.
     */
    private ArrayList<String> splitHistory(String s) {
        return s == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split(",")));
    }

    /**
     * Does nothing when no dialog was created or it is already closed.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one bar per account in the current contas order. Each bar is labeled with its
     * formatted balance and sized by that balance cast to float, and x-axis labels are turned off.
     */
    private void showChart() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_barchart, null);
        BarChartView barChartView = (BarChartView) view.findViewById(R.id.barchart);
        BarSet set = new BarSet();
        for (FgtsAccount account : contas) {
            Bar bar = new Bar(
                    FgtsFormatUtils.formatCurrency(account.getValorSaldo()), (float) account.getValorSaldo()
            );
            bar.setColor(getResources().getColor(R.color.colorPrimary));
            set.addBar(bar);
        }
        barChartView.addData(set);
        barChartView.setBarSpacing(Tools.fromDpToPx(15.0F));
        barChartView.setRoundCorners(Tools.fromDpToPx(3.0F));
        barChartView.setXLabels(AxisController.LabelPosition.NONE).setLabelsColor(getResources().getColor(R.color.colorPrimary));
        barChartView.show();

        alert.setView(view);
        alert.setTitle(R.string.grafico_barra);
        alert.setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }

    /**
     * Both fields must hold something besides whitespace, and PIS mask characters count as content
     * here.
     */
    public boolean isFormValid() {
        boolean valid = editPis != null && !editPis.getText().toString().trim().equals("");
        valid = valid && editPassword != null && !editPassword.getText().toString().trim().equals("");
        return valid;
    }

    /**
     * Each call runs a new AsyncTask whose fields hold the inputs and total for that login only.
     */
    public void startLogin() {
        new AsyncTask<Void, Void, Void>() {
            String pis, password;
            double total = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // onPreExecute runs on the UI thread, so the keyboard can be hidden and views read
                // here.
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (isFormValid()) {
                    showProgress(getString(R.string.login_realizando));

                    // Strips the mask separators, e.g. "123.45678.90-1" becomes "12345678901".
                    pis = editPis.getText().toString().trim().replace(".", "").replace("-", "");
                    password = editPassword.getText().toString().trim();

                    // This already runs on the UI thread, so runOnUiThread executes at once and
                    // consultaTipo is set before doInBackground reads it.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
                            if (radioGroup.getCheckedRadioButtonId() == R.id.radioResumido) {
                                consultaTipo = 1;
                            } else {
                                consultaTipo = 2;
                            }
                        }
                    });

                    // Resets contas so a list from an earlier login is not reused.
                    contas = new ArrayList<>();
                } else {
                    Toast.makeText(MainActivity.this, R.string.login_campos_obrigatorios, Toast.LENGTH_SHORT).show();
                    // Cancelling before the background step starts keeps doInBackground from
                    // running for an incomplete form.
                    cancel(true);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Results come back through this callback, not through the task's return value.
                StatementFetcher.getInstance().fetchStatements(MainActivity.this, pis, password, consultaTipo, new ResultCallback<List<FgtsAccount>>() {
                    @Override
                    public void onSuccess(List<FgtsAccount> accounts) {
                        contas = accounts;
                        // total starts at 0 for each task, so this sum covers only this fetch.
                        for (FgtsAccount conta : contas) {
                            total += conta.getValorSaldo();
                        }

                        showBalances(pis, password, total);
                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        hideProgress();
                        // A timeout only closes the progress dialog, with no cache fallback and no
                        // message. Other errors show cached balances when restoreFromCache accepts
                        // this PIS and password, and otherwise show the error text.
                        if (!error.equals("timeout")) {
                            if (restoreFromCache(pis, password)) {
                                if (graphicItem != null) {
                                    graphicItem.setVisible(true);
                                    historicoItem.setVisible(false);
                                }
                            } else {
                                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * The balance list's visibility is what marks the logged-in state.
     */
    public boolean isResultVisible() {
        return layoutSaldos.getVisibility() == View.VISIBLE;
    }

    /**
     * With balances showing, back offers the rate dialog, and Later closes just this activity. On
     * the login form it uses the base class's random exit-or-rate prompt.
     */
    @Override
    public void onBackPressed() {
        if (isResultVisible()) {
            showRateDialog(new RateCallback() {
                @Override
                public void onRate() {
                }

                @Override
                public void onLater() {
                    MainActivity.this.finish();
                }
            });
        } else {
            handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appBar = (AppBarLayout) findViewById(R.id.appBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Prefs:
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        editPis = (EditText) findViewById(R.id.editPis);
        editPassword = (EditText) findViewById(R.id.editPassword);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
        // The balance header is inflated separately and added to the app bar, then shown and
        // hidden together with layoutSaldos.
        layoutSaldoHead = (LinearLayout) getLayoutInflater().inflate(R.layout.fgts_saldo_head, null);
        textTotal = (TextView) layoutSaldoHead.findViewById(R.id.textSaldoGeral);
        appBar.addView(layoutSaldoHead);
        layoutSaldos = (RelativeLayout) findViewById(R.id.layoutSaldos);
        listView = (ListView) findViewById(R.id.listView);
        textLogout = (TextView) findViewById(R.id.textLogout);
        textRegisterPassword = (TextView) findViewById(R.id.textCadastrarSenha);
        checkRemember = (CheckBox) findViewById(R.id.checkLembrarSenha);


        // Masks input as an 11-digit PIS with separators, which startLogin removes again.
        TextWatcher mwPis = MaskWatcherFactory.createMask("###.#####.##-#", editPis);
        editPis.addTextChangedListener(mwPis);

        String pis = prefs.getString(ApiConstants.pisKey, null );
        String pass = prefs.getString(ApiConstants.passKey, null );
        // Prefills only when both remembered values exist.
        if(pis != null && pass != null){
            editPis.setText(pis);
            editPassword.setText(pass);
        }


        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });


        // Logout resets only the screen and menu items, and remembered credentials and cache stay
        // stored.
        textLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPis.setText("");
                editPassword.setText("");
                layoutSaldos.setVisibility(View.GONE);
                layoutSaldoHead.setVisibility(View.GONE);
                layoutLogin.setVisibility(View.VISIBLE);
                if (graphicItem != null) {
                    graphicItem.setVisible(false);
                    historicoItem.setVisible(true);
                }
            }
        });

        // position matches contas because the adapter got the same sorted list. putExtra requires
        // FgtsAccount to be Serializable or Parcelable.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FgtsAccount conta = contas.get(position);
                Intent i = new Intent(MainActivity.this, ExtratoFGTSActivity.class);
                i.putExtra("conta", conta);
                startActivity(i);
            }
        });


        // Two-page tutorial dialog: the first tap on proximo switches to page two and relabels the
        // button, and the second tap dismisses it.
        textRegisterPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tutorial

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                View mView = getLayoutInflater().inflate(R.layout.dialog_tutorial, null);
                final TextView titulo = (TextView) mView.findViewById(R.id.titulo);
                final TextView desc = (TextView) mView.findViewById(R.id.descricao);
                final ImageView imageTuto = (ImageView) mView.findViewById(R.id.imageTutorial);
                final TextView proximo = (TextView) mView.findViewById(R.id.textProximo);

                proximo.setText(R.string.proximo);
                titulo.setText(R.string.tutorial_title_1);
                desc.setText(R.string.tutorial_desc_1);
                imageTuto.setImageResource(R.drawable.descobrir_pis);
                builder.setView(mView);
                final Dialog dialog = builder.create();

                // Reset on every opening so the tutorial always starts on page one.
                tutorialAdvanced = false;
                proximo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!tutorialAdvanced) {
                            proximo.setText(R.string.concluido);
                            titulo.setText(R.string.tutorial_title_2);
                            desc.setText(R.string.tutorial_desc_2);
                            imageTuto.setImageResource(R.drawable.cadastrar_senha_fgts);
                            tutorialAdvanced = true;
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }

        });

    }

    /**
     * Shared across tutorial openings, and true once the second page is showing.
     */
    boolean tutorialAdvanced = false;

    /**
     * Captures the two items whose visibility the login, cache and logout paths toggle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        this.graphicItem = menu.findItem(R.id.action_graphic);
        this.historicoItem = menu.findItem(R.id.action_historico);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses a still-showing progress dialog so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_graphic) {
            showChart();
            return true;
        }

        // Lists saved PIS values with the newest first. Picking one fills the PIS, clears the
        // password and focuses it. This branch then falls through to the base handler.
        if (id == R.id.action_historico) {
            final List<String> list = splitHistory(prefs.getString("list_fgts", null));
            String[] items = list.toArray(new String[list.size()]);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Histórico");
            alert.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String account = list.get(which);
                    editPis.setText(account);
                    editPassword.setText("");
                    editPassword.requestFocus();
                }
            });
            alert.create().show();
        }

        return super.onOptionsItemSelected(item);
    }
}
