/*
 * Adds rate, share and exit prompts on top of AppCompatActivity. Each prompt checks a boolean flag
 * in the default SharedPreferences. The flag counts as true when unset, and markDone switches it
 * to false, so the user can turn a prompt off for good. handleBack picks one of the two prompts at
 * random. The rate dialog reports the chosen button through a RateCallback, while the exit dialog
 * finishes the activity itself once it is dismissed. onCreate must run before any prompt because
 * it loads prefs.
 */
package br.com.velnemex.fgtslite.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import br.com.velnemex.fgtslite.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;

public class BaseRateActivity extends AppCompatActivity {

    /**
     * Default shared preferences, assigned in onCreate and null before it, so every dialog method
     * here depends on onCreate having run first.
     */
    SharedPreferences prefs;

    /**
     * finishAffinity closes this activity and the ones below it in the task with the same
     * affinity, but it exists only from API 16. Older devices fall back to closing just this
     * activity.
     */
    private void exitApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            finish();
        } else {
            finishAffinity();
        }
    }

    /**
     * Shows the rating prompt while rate_fgts is still true, which it is by default when never
     * set. Once the flag is off, the activity is finished at once and callback is never called.
     * The checkbox decides whether either button also turns the prompt off permanently.
     */
    public void showRateDialog(final RateCallback callback){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        checkbox.setVisibility(View.VISIBLE);
        alert
                .setView(view)
                .setPositiveButton("Dar 5 estrelas", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page of this very app before reporting onRate.
                        openMarket(getPackageName());
                        if(checkbox.isChecked()){
                            markDone("rate_fgts");
                        }
                        if(callback != null){
                            callback.onRate();
                        }
                    }
                })
                .setNegativeButton("Agora não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(checkbox.isChecked()){
                            markDone("rate_fgts");
                        }
                        if(callback != null){
                            callback.onLater();
                        }
                    }
                });

        // The builder is fully set up before this point, so this flag check alone decides between
        // showing the dialog and calling finish().
        if(prefs.getBoolean("rate_fgts", true)){
            alert.create().show();
        } else {
            finish();
        }
    }

    /**
     * Stores false under key, and because the prompts read a missing key as true, this is what
     * suppresses them. commit writes synchronously, so the flag is in place before an exitApp or
     * finish that may follow.
     */
    public void markDone(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, false);
        ed.commit();
    }

    /**
     * Tries the store app through the market scheme first. If no activity handles that URI, the
     * same details page opens as a web link.
     */
    public void openMarket(String appPackageName){
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * nextInt(2) yields 0 or 1 with equal chance, so each back press shows the share/exit dialog
     * or the rate dialog about half the time. In the rate case, Later exits the app while Rate
     * leaves it open.
     */
    public void handleBack() {
        Random ran = new Random();
        int rand = ran.nextInt(2);
        if(rand == 0){
            showExitDialog();
        } else {
            showRateDialog(new RateCallback() {
                @Override
                public void onRate() {
                }

                @Override
                public void onLater() {
                    exitApp();
                }
            });
        }
    }

    /**
     * When mostrar_sair has been turned off, the app exits right away with no dialog.
     */
    public void showExitDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if(prefs.getBoolean("mostrar_sair", true)){
            alert.setMessage(R.string.compartilhar_sair).setPositiveButton(R.string.compartilhar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareApp();
                }
            }).setNegativeButton(R.string.sair, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitApp();
                }
            }).setNeutralButton(R.string.nunca, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    markDone("mostrar_sair");
                    exitApp();
                }
            });
        } else {
            exitApp();
            return;
        }
        // Any button press dismisses the dialog, so this listener finishes the activity after
        // every choice, including just after the share chooser is launched. Cancelling with back
        // finishes it too.
        final Dialog dialog = alert.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseRateActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Targets WhatsApp directly when that package is installed, still wrapped in a chooser titled
     * Compartilhar. Otherwise a generic plain-text chooser is shown. Both carry the same promo
     * text with this app's store link.
     */
    public void shareApp(){
        final PackageManager pm = getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = "Aplicativo para consultar Saldo FGTS. https://play.google.com/store/apps/details?id=" + getPackageName();
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, "Compartilhar"));

        } catch (PackageManager.NameNotFoundException e) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Aplicativo para consultar Saldo FGTS.  https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
        }
    }

    /**
     * Loads prefs and the analytics instance before subclasses build their screens, so subclasses
     * must call super.onCreate first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //Instancia o firebase
        mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);
    }

   @Override
   protected void onResume() {
       super.onResume();
   }

    /**
     * The toolbar home arrow just finishes this activity, and other items go to the framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private FirebaseAnalytics mFirebaseAnalytics;

}
