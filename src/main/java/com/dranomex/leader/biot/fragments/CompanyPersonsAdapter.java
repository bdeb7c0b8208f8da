/*
 * Binds a list of company contact persons to RecyclerView rows, one person per row, and passes
 * taps on a row's address-book button to an optional listener together with that person. Each text
 * field is shown only when it has text. The adapter keeps the list it was given and reads it by
 * position, so changes to that list appear only after the owner calls a notify method.
 */
package com.dranomex.leader.biot.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.leader.biot.R;
import com.dranomex.leader.biot.providers.CompanyPerson;

import java.util.ArrayList;

/**
 * Contact persons of the company card: name, post, phones, email and an "add to address book"
 * button.
 */
public class CompanyPersonsAdapter extends RecyclerView.Adapter<CompanyPersonsAdapter.CompanyPersonViewHolder> {

    private final Context mContext;
    private final ArrayList<CompanyPerson> mCompanyPersons;
    private final CompanyPersonListener mCompanyPersonListener;

    public CompanyPersonsAdapter(Context context, ArrayList<CompanyPerson> companyPersons, CompanyPersonListener companyPersonListener) {
        mContext = context;
        // A null list is replaced by an empty one, so getItemCount and binding never see null.
        mCompanyPersons = companyPersons != null ? companyPersons : new ArrayList<CompanyPerson>();
        mCompanyPersonListener = companyPersonListener;
    }

    @Override
    public CompanyPersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_company_person, parent, false);
        return new CompanyPersonViewHolder(view);
    }

    /**
     * Empty or null text hides the view as GONE, so it takes no space; otherwise the view is made
     * visible again, which matters because a recycled row may have been hidden for a previous
     * person.
     */
    private static void setText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(CompanyPersonViewHolder holder, int position) {
        final CompanyPerson companyPerson = mCompanyPersons.get(position);
        setText(holder.mFullNameTextView, companyPerson.getFullName());
        setText(holder.mPostTextView, companyPerson.getPost());
        setText(holder.mPhoneTextView, companyPerson.getPhone());
        setText(holder.mMobilePhoneTextView, companyPerson.getMobilePhone());
        setText(holder.mEmailTextView, companyPerson.getEmail());
        // The listener is replaced on every bind so a tap reports the person now in this row, not
        // the one the recycled row held before.
        holder.mAddToAddrBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the button does nothing.
                if (mCompanyPersonListener != null)
                    mCompanyPersonListener.onCompanyPersonAddToAddrBookClicked(companyPerson);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCompanyPersons.size();
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does no view search.
     */
    static class CompanyPersonViewHolder extends RecyclerView.ViewHolder {
        TextView mFullNameTextView;
        TextView mPostTextView;
        TextView mPhoneTextView;
        TextView mMobilePhoneTextView;
        TextView mEmailTextView;
        Button mAddToAddrBookButton;

        CompanyPersonViewHolder(View itemView) {
            super(itemView);
            mFullNameTextView = itemView.findViewById(R.id.fullNameTextView);
            mPostTextView = itemView.findViewById(R.id.postTextView);
            mPhoneTextView = itemView.findViewById(R.id.phoneTextView);
            mMobilePhoneTextView = itemView.findViewById(R.id.mobilePhoneTextView);
            mEmailTextView = itemView.findViewById(R.id.emailTextView);
            mAddToAddrBookButton = itemView.findViewById(R.id.addToAddrBookButton);
        }
    }

    /**
     * Called with the person whose row button was tapped.
     */
    public interface CompanyPersonListener {
        void onCompanyPersonAddToAddrBookClicked(CompanyPerson companyPerson);
    }
}
