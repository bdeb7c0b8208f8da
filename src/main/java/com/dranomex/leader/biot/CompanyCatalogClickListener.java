/*
 * Opens the shown company's catalog page in an external viewer. On click it reads the desired
 * language from AuxManager, then builds an address ending in the activity's company id: the
 * Russian path for "ru" and the English path for any other language.
 */
package com.dranomex.leader.biot;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dranomex.leader.biot.utils.AuxManager;

class CompanyCatalogClickListener implements View.OnClickListener {

    final CompanyDetailsActivity activity;
    CompanyCatalogClickListener(CompanyDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Uri uri;

            String lang = AuxManager.getInstance(activity).getDesiredLanguage();
            if (lang.equalsIgnoreCase("ru")) {
                uri = Uri.parse("https://catalog.fairs.example/companies/company/" + activity.mCompany.getId());
            } else {
                uri = Uri.parse("https://catalog.fairs.example/en/companies/company/" + activity.mCompany.getId());
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
