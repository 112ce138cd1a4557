/*
 * Builds one image row per item of an array of drawable ids, reusing a recycled row when one is
 * given and otherwise inflating guide_item. The image of each row comes from the switch in
 * getView.
 */
package com.sina.free.sm.pro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.sina.free.sm.pro.R;

public class MailAccountAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;

    @SuppressWarnings("unused")
    private final Context context;

    public MailAccountAdapter(Context context, int resource, Integer[] logoIds) {
        super(context, resource, logoIds);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {

        // getItem returns the Integer taken from the logoIds array; unboxing it lets the switch
        // compare it with the drawable constants.
        final int logoId = (Integer)getItem(position);
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.guide_item, null);
        }
        ImageView img_account = (ImageView)v.findViewById(R.id.guide_mail_account_img);

        // Each case sets the image to the same id it matched, so a listed logo shows itself; for
        // example, mail_gmail shows mail_gmail.
        switch (logoId) {
            case R.drawable.mail_qq :
                img_account.setImageResource(R.drawable.mail_qq);
                break;
            case R.drawable.mail_gmail :
                img_account.setImageResource(R.drawable.mail_gmail);
                break;
            case R.drawable.mail_hotmail :
                img_account.setImageResource(R.drawable.mail_hotmail);
                break;
            case R.drawable.mail_comcast :
                img_account.setImageResource(R.drawable.mail_comcast);
                break;
            case R.drawable.mail_163 :
                img_account.setImageResource(R.drawable.mail_163);
                break;
            case R.drawable.mail_aol :
                img_account.setImageResource(R.drawable.mail_aol);
                break;
            case R.drawable.mail_others_cn :
                img_account.setImageResource(R.drawable.mail_others_cn);
                break;
            case R.drawable.mail_others_en :
                img_account.setImageResource(R.drawable.mail_others_en);
                break;
            // An id outside the eight cases leaves the image as it was, which on a recycled row is
            // the logo of an earlier item.
            default :
                break;
        }
        return v;
    }
}
