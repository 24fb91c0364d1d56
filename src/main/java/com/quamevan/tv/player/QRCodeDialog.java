/*
 * Dialog showing a QR code with a caption. Mode QR_ENCODE_STR encodes the content string as a QR
 * image (zxing); mode QR_ENCODE_URL shows the image at the content URL. Back closes it.
 */
package com.quamevan.tv.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.tv.R;

/**
 * The title, content and mode travel in the fragment's arguments, so calling the inherited
 * show(manager, tag) without this overload leaves onCreateView with nothing to fill in.
 */
public class QRCodeDialog extends BaseDialogFragment {
    /**
     * Side of the generated QR bitmap in pixels; it sizes both the zxing matrix and the pixel
     * array (400 x 400 = 160000 ints).
     */
    private static final int QR_SIZE = 400;

    public void show(FragmentManager manager, String tag, String mode, String content, String title) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("content", content);
        args.putString("title", title);
        // Arguments must be set before show, because onCreateView reads them when the dialog is
        // built.
        setArguments(args);
        show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_qr_code, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own background visible
            // around the code.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Bundle args = getArguments();
        if (args == null) {
            // With no arguments the bare layout is shown, with no caption and no image.
            return root;
        }
        ((TextView) root.findViewById(R.id.qr_code_title)).setText(args.getString("title"));
        ImageView image = root.findViewById(R.id.qr_code_image);
        String content = args.getString("content");
        // Any other mode, including a missing one, is treated as text to encode.
        if ("QR_ENCODE_URL".equals(args.getString("mode"))) {
            GlideUtils.loadNotAnimate(UtilBase.getAppContext(), content, image, R.mipmap.img_search_no_data_get_mobile);
        } else {
            // A null from encode clears the image, so an unencodable text shows an empty box.
            image.setImageBitmap(encode(content));
        }
        return root;
    }

    /** The QR image of the text; null for a text that can't be encoded (none or empty). */
    private static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Pixels are stored row by row, so module (x=5, y=2) lands at index 2 * 400 +
                    // 5 = 805; a set module is black and an unset one white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any encoding failure is logged and gives no bitmap instead of closing the dialog.
            LogUtil.e(e);
            return null;
        }
    }
}
