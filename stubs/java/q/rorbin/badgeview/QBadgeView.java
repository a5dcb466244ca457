// Stand-in for the badgeview library's QBadgeView: bindTarget puts the target and this view into a
// FrameLayout that takes the target's place in its parent, and this view draws the badge over the
// target's corner (gravity, offset). A number above 0 shows the number ("99+" above 99 unless exact
// mode), a negative number or blank text a dot, other text the text; number 0, null text or hide()
// hide it.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * There is no touch handling, so this badge cannot be dragged away as the library's QBadgeView
 * can.
 */
public class QBadgeView extends View implements Badge {
    private int badgeNumber;
    private String badgeText;
    private boolean exact;
    private boolean showShadow = true;
    private int backgroundColor = 0xFFE84E40;
    private float textSize, padding, offsetX, offsetY;
    private int gravity = Gravity.END | Gravity.TOP;
    private View targetView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        textSize = dp(11);
        padding = dp(5);
        offsetX = offsetY = dp(1);
        setVisibility(GONE);
    }

    @Override
    public Badge bindTarget(View targetView) {
        this.targetView = targetView;
        if (targetView != null && targetView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) targetView.getParent();
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            parent.removeView(targetView);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, params);
            container.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        this.badgeText = badgeNumber < 0 ? "" : badgeNumber == 0 ? null
                : !exact && badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        return update();
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        this.badgeNumber = badgeText == null ? 0 : -1;
        return update();
    }

    @Override
    public String getBadgeText() {
        return badgeText;
    }

    @Override
    public Badge setExactMode(boolean isExact) {
        this.exact = isExact;
        if (badgeNumber > 99) {
            setBadgeNumber(badgeNumber);
        }
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        return update();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        this.backgroundColor = color;
        return update();
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        this.textSize = isDpValue ? dp(size) : size;
        return update();
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        return update();
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return update();
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        return update();
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored and the badge hides at once, whereas the library's
        // hide(true) plays its dismiss animation first.
        setBadgeNumber(0);
    }

    private Badge update() {
        setVisibility(badgeText == null ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** As large as its target, so that a wrap_content container keeps the target's size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(targetView.getMeasuredWidth(), targetView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeText == null) {
            return;
        }
        boolean dot = badgeText.trim().isEmpty();
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = dot ? 2 * padding : metrics.descent - metrics.ascent + padding;
        float width = dot ? height : Math.max(height, paint.measureText(badgeText) + 2 * padding);
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float cx = horizontal == Gravity.LEFT ? offsetX + width / 2 : horizontal == Gravity.CENTER_HORIZONTAL
                ? getWidth() / 2f + offsetX : getWidth() - offsetX - width / 2;
        float cy = vertical == Gravity.BOTTOM ? getHeight() - offsetY - height / 2 : vertical == Gravity.CENTER_VERTICAL
                ? getHeight() / 2f + offsetY : offsetY + height / 2;
        paint.setColor(backgroundColor);
        if (showShadow) {
            paint.setShadowLayer(dp(1), 0, dp(1), 0x33000000);
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawRoundRect(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2), height / 2, height / 2, paint);
        paint.clearShadowLayer();
        if (!dot) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(badgeText, cx, cy - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }
}
