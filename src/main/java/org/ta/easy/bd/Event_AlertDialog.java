/*
 * Builds and shows a modal event dialog from an EventNotification: a title, a Markdown body, one
 * brand-coloured continue button and an optional header image fetched over HTTPS with Glide.
 * create() must run before getBut1, because it fills dialogView, dialog and main. The view starts
 * fully transparent and is revealed when the image loads, fails, or turns out to be absent, and at
 * that point the content area turns white. The static helpers measure text height and convert sp
 * to pixels, and they share no state with the dialog.
 */
package org.ta.easy.bd;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import br.tiagohm.markdownview.MarkdownView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import org.ta.easy.R;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.UIUtil;

public class Event_AlertDialog {
	/**
	 * Set only by create(), so it stays null until then, which is why close() checks it.
	 */
	AlertDialog dialog;
    /**
     * create() casts this to Activity to read the display size, so it must be an Activity.
     */
    Context context;
    EventNotification eventNotification;
    View dialogView;
    LinearLayout main;
    /**
     * Screen width in pixels, taken by create(); the header image uses this width and a third of
     * it as its height.
     */
    int width = 0;
    /**
     * Only stores the arguments; no view exists until create() runs.
     */
    public Event_AlertDialog(Context context, EventNotification eventNotification) {
        this.context = context;
        this.eventNotification = eventNotification;
    }

    /**
     * The view is inflated and attached before show(), and the image request starts only after
     * show(), so every reveal path acts on a dialog already on screen.
     */
    public void create() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplying by one keeps the full width; for example, a 1080 px screen gives width 1080
        // and an image box of 1080 by 360.
        this.width = displayMetrics.widthPixels * 1;
        dialogView = LayoutInflater.from(context)
                .inflate(R.layout.event_dialog, null);
        // The ContextThemeWrapper applies EventStyle to the dialog without changing the Activity's
        // own theme.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.EventStyle));
        dialog = dialogBuilder.create();
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
		// The window background is made transparent so the layout's own shapes form the visible
		// edges.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Hidden until the header image has loaded or is known to be absent
		dialogView.setAlpha(0);

        final TextView title = dialogView.findViewById(R.id.title);
        title.setText(eventNotification.getTitle());
        final MarkdownView body = dialogView.findViewById(R.id.markdown_view);
        main =  dialogView.findViewById(R.id.main);

        body.loadMarkdown(eventNotification.getBody());



        Button btnContinue = dialogView.findViewById(R.id.btnContinue);

        // The brand colour comes from the TaxiService singleton.
        set_buttons(btnContinue, TaxiService.getInstance().getBrandColor());

		// A View holds one click listener, so a listener set later through getBut1() replaces this
		// dismiss handler.
		btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventNotification.getEventId() != 3) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });

        final ImageView imageView = dialogView.findViewById(R.id.image);
        // The box is sized before the load so the layout keeps width by width/3 space for the
        // image.
        ViewGroup.LayoutParams params=imageView.getLayoutParams();
        params.width=this.width;
        params.height= this.width/3;
        imageView.setLayoutParams(params);
        dialog.show();
        // A null path, a blank path, and the literal text "null" after trimming all count as no
        // image; each takes the same fallback: hide the image, whiten the content and reveal the
        // dialog.
        if(eventNotification.getImg()!= null){
            if(!eventNotification.getImg().trim().equals("")){
                if(!eventNotification.getImg().trim().equals("null")){

                    try {
                        String url = "https://"+TaxiService.getInstance().getIp()+eventNotification.getImg();
                        Glide.with(context)
                                .load(url)
                                .apply(new RequestOptions()
                                        .override(this.width, this.width / 3)
                                        .centerCrop())
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // The failed image is hidden so no empty band stays above
                                        // the title.
                                        imageView.setVisibility(View.GONE);
                                        main.setBackgroundColor(Color.WHITE);
                                        // A zero-length animation to alpha 1 undoes setAlpha(0) at
                                        // once.
                                        dialogView.animate().setDuration(0).alpha(1).start();
                                        // Returning false leaves Glide's normal failure handling
                                        // in place.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        main.setBackgroundColor(Color.WHITE);
                                        dialogView.animate().setDuration(0).alpha(1).start();
                                        // Returning false lets Glide set the loaded drawable into
                                        // imageView itself.
                                        return false;
                                    }
                                })
                                .into(imageView);

                    }
                    catch (Exception ex){

                    }
                }else{
                    imageView.setVisibility(View.GONE);
                    main.setBackgroundColor(Color.WHITE);
                    dialogView.animate().setDuration(0).alpha(1).start();
                }
            }else{
                imageView.setVisibility(View.GONE);
                main.setBackgroundColor(Color.WHITE);
                dialogView.animate().setDuration(0).alpha(1).start();
            }
        }else {
            imageView.setVisibility(View.GONE);
            main.setBackgroundColor(Color.WHITE);
            dialogView.animate().setDuration(0).alpha(1).start();
        }




    }
	/**
	 * Builds a rounded background whose fill follows the button state. The pressed, focused and
	 * activated states use UIUtil.manipulateColor of the brand colour, and every other state uses
	 * the brand colour itself. ColorStateList takes the first row that matches, so the empty state
	 * set must stay last as the default.
	 */
	public void set_buttons(Button b, int brandColor){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_activated},
                        new int[]{}
                },
                new int[]{
                        UIUtil.manipulateColor(brandColor),
                        UIUtil.manipulateColor(brandColor),
                        UIUtil.manipulateColor(brandColor),
                        brandColor
                }
        ));
        // GradientDrawable takes this radius in pixels, so it does not scale with screen density.
        drawable.setCornerRadius(10);
        b.setBackground(drawable);
    }
    /**
     * The button is looked up on each call; it needs create() to have run, or dialogView is null.
     */
    public Button getBut1() {
        return dialogView.findViewById(R.id.btnContinue);
    }



    public void close() {
        if(dialog!=null){
            dialog.dismiss();
        }
    }


    /**
     * Measures the Markdown view at no more than the full display width, with no height limit, and
     * returns its measured height in pixels.
     */
    public static int getTextViewHeight(MarkdownView text_view) {
        Display display = ((WindowManager) text_view.getContext ().getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay ();

        int ver = Build.VERSION.SDK_INT;

        int deviceWidth;
        // Display.getSize is missing before API 13, so the older getWidth is used there.
        if (ver < Build.VERSION_CODES.HONEYCOMB_MR2) {
            deviceWidth = display.getWidth ();
        } else {
            Point size = new Point ();
            display.getSize (size);
            deviceWidth = size.x;
        }
        // AT_MOST caps the width, and UNSPECIFIED lets the height grow to fit the content.
        text_view.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return text_view.getMeasuredHeight();
    }
    /**
     * Lays the text out in a StaticLayout of the given width and returns its height in pixels.
     * padding is passed as extra spacing added between lines, and font padding is included only
     * when padding is not zero.
     */
    public static int method1UsingTextPaintAndStaticLayout( final CharSequence text, final int textSize, final int deviceWidth, final int padding ) {
        TextPaint textPaint = new TextPaint(  );

        textPaint.setAntiAlias( true );
        textPaint.setTextSize( textSize );

        // For example, padding 0 gives single spacing with no extra space and no font padding.
        StaticLayout staticLayout = new StaticLayout( text, textPaint, deviceWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, padding, padding != 0 );

        return staticLayout.getHeight();
    }

    /**
     * Converts sp to pixels with the display metrics; for example, 16 sp at a scale of 2.0 gives
     * 32, and the cast drops any fraction.
     */
    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
