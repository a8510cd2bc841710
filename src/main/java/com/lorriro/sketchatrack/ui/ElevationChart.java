/*
 * Shows the active track's elevation profile as a scrollable, zoomable line graph with two overlay
 * markers, one for an explored point and one for the user's location. update() rebuilds the
 * plotted points from the track's nodes, thinning them by distance and elevation, then caches the
 * plot's left offset and width. The touch handler set up in init and drawMarker both use those
 * cached values to convert between screen x and track length. Touching the chart input view maps x
 * to a length, asks the active track for a virtual node there and hands it to the manager to
 * explore; lifting the finger ends exploring. init must run before update and drawMarker, since
 * both read the activity it stores.
 */
package com.lorriro.sketchatrack.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElevationChart extends RelativeLayout
{
    Paint paint = new Paint();
    /**
     * Track length from the last update; it sets the viewport width and the position of the sample
     * label measured at the end of update.
     */
    float length = 0;
    /**
     * Bounds of a sample x-axis label measured in update; its height offsets the marker and label
     * positions in drawMarker.
     */
    private final Rect textBounds = new Rect();
    ArrayList<GraphViewData> graphViewDataArrayList = new ArrayList<>();
    /**
     * Elevation and distance of the most recently accepted node while update builds points;
     * isNodeValid compares each candidate against them, and update resets both before each
     * rebuild.
     */
    private int lastValidElevation = -9999;
    private float lastValidDistance = 0;

    private int markerHeight;
    private int markerAltitudeHeight;
    private float graphStartX;
    private float graphWidth;

    private GestureDetector gestureDetector;

    /**
     * Points currently plotted; it holds at least one entry, a single (0, 0) when there is no
     * usable data, so getElevationForLength can always read the last element.
     */
    GraphViewData[] graphViewData = new GraphViewData[1];
    private CustomLineGraphView graphView;
    private GraphViewSeries dataSeries;
    private MainActivity activity;
    private TextView explorerAltitude;
    private TextView userLocationAltitude;
    private ImageView exploreMarker;
    private ImageView userLocationMarker;

    CustomLabelFormatter customLabelFormatterMetric;
    CustomLabelFormatter customLabelFormatterImperial;

    public ElevationChart(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The only override reports a fling as handled, so detectFling returns true when the
        // detector recognizes a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                return true;
            }
        });

        graphViewData[0] = new GraphViewData(0, 0);
        // Starts with one point so the graph has data before the first update.
        dataSeries = new GraphViewSeries(new GraphViewData[]{new GraphViewData(0, 0)});
        dataSeries.getStyle().color = context.getResources().getColor(R.color.elevationGraph);
        graphView = new CustomLineGraphView(context, Utils.getStringFromResource(R.string.elevation_profile, context));
        GraphViewStyle graphViewStyle = new GraphViewStyle();
        graphViewStyle.setGridColor(Color.LTGRAY);
        graphViewStyle.setHorizontalLabelsColor(Color.BLACK);
        graphViewStyle.setVerticalLabelsColor(Color.BLACK);
        graphView.setGraphViewStyle(graphViewStyle);
        graphView.setScrollable(true);
        graphView.setScalable(true);

        // X values are metres shown as kilometres with one decimal, e.g. 12345 gives "12.3 km"; Y
        // values are truncated to whole metres, e.g. 812.7 gives "812 m".
        customLabelFormatterMetric = new CustomLabelFormatter()
        {
            @Override
            public String formatLabel(double value, boolean isValueX)
            {
                if (isValueX)
                {
                    return String.format(Locale.US, "%.1f km", (value / 1000));
                }
                else
                {
                    return ((int) value) + " m";
                }
            }
        };
        // Takes the same metre values and converts them with the factors Utils supplies for this
        // context: x goes through the miles factor and is then divided by 1000, y is multiplied by
        // the feet factor and truncated.
        customLabelFormatterImperial = new CustomLabelFormatter()
        {
            @Override
            public String formatLabel(double value, boolean isValueX)
            {
                if (isValueX)
                {
                    return String.format(Locale.US, "%.1f mi", value * Utils.getMilesFactor(context) / 1000);
                }
                else
                {
                    return ((int) (value * Utils.getFeetFactor(context))) + " ft";
                }
            }
        };

        // Metric is the default until update picks a formatter from the unit system.
        graphView.setCustomLabelFormatter(customLabelFormatterMetric);
        graphView.addSeries(dataSeries);

        addView(graphView);

        // The user marker's background is tinted black with an SRC_ATOP filter; the marker and its
        // label stay hidden until drawMarker shows them.
        userLocationMarker = new ImageView(context);
        userLocationAltitude = new TextView(context);
        userLocationMarker.setBackgroundResource(R.drawable.userlocation);
        userLocationMarker.setVisibility(View.GONE);
        Drawable background = userLocationMarker.getBackground();
        background.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        userLocationAltitude.setVisibility(View.GONE);
        userLocationAltitude.setTextColor(Color.BLACK);
        userLocationAltitude.setText("0");

        addView(userLocationMarker);
        addView(userLocationAltitude);

        exploreMarker = new ImageView(context);
        explorerAltitude = new TextView(context);
        exploreMarker.setBackgroundResource(R.drawable.explore);
        explorerAltitude.setTextColor(Color.BLACK);
        explorerAltitude.setText("0");

        addView(exploreMarker);
        addView(explorerAltitude);

        // The explore drawable's height is used to lift both markers, including the user marker.
        markerHeight = getResources().getDrawable(R.drawable.explore).getIntrinsicHeight();
        // The altitude label stays visible until the first layout so it gets a real height; the
        // listener then stores it, hides the label and removes itself so it runs once.
        explorerAltitude.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                markerAltitudeHeight = explorerAltitude.getHeight();
                explorerAltitude.setVisibility(View.GONE);
                explorerAltitude.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        exploreMarker.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void removeLayoutListenerPre16(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        obs.removeGlobalOnLayoutListener(listener);
    }

    @SuppressWarnings("deprecation")
    private void removeLayoutListenerPost16(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        obs.removeGlobalOnLayoutListener(listener);
    }

    /**
     * The refresh button and chart input view are looked up among this layout's children, so the
     * inflated layout must contain both ids.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void init(final MainActivity activity)
    {
        this.activity = activity;
        Button refreshBtn = (Button) findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.getManager().requestElevations();
            }
        });

        RelativeLayout inputView = (RelativeLayout) findViewById(R.id.chartInputView);
        inputView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The UI controller is notified of every touch before the action is examined.
                activity.getUIController().onTouchedElevationChart();

                // Only single-pointer down and move events explore; multi-touch moves neither
                // explore nor finish exploring.
                if ((event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) && event.getPointerCount() == 1)
                {
                    float min = graphView.getMinXValue(false);
                    float max = graphView.getMaxXValue(false);

                    // Maps touch x onto the visible x range. With min 0, max 5000, graphStartX 60,
                    // graphWidth 400 and touch x 260: 0 + 200 / 400 * 5000 = 2500. Touches left of
                    // the plot give negative lengths, which the check below ignores.
                    float lengthAtTouch =
                            min + ((event.getX() - graphStartX) / graphWidth * (max - min));

                    if (activity.getManager().getProject() != null && lengthAtTouch >= 0 &&
                            activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()
                            ) != null)
                    {
                        NodeWithTrack nwt =
                                activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()
                                ).getVirtualNodeAtLength(lengthAtTouch);

                        if (nwt != null)
                        {
                            activity.getManager().explore(nwt, true);
                        }
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    activity.getManager().finishedExplore();
                }
                // Consuming every event keeps the rest of the gesture, including the up event,
                // coming to this listener.
                return true;
            }
        });
    }

    /**
     * Places the chosen marker and its altitude label at track length val. The horizontal position
     * uses the same fraction of the plot width as the touch handler, and the label is centred on
     * it. The vertical position interpolates by where the elevation lies between the graph's min
     * and max y. Lengths outside the visible range hide that marker instead.
     */
    public void drawMarker(float val, boolean useUserMarker)
    {
        float min = graphView.getMinXValue(false);
        float max = graphView.getMaxXValue(false);

        View marker = exploreMarker;
        // Shadows the field so the code below works with whichever label was chosen.
        TextView explorerAltitude = this.explorerAltitude;
        if (useUserMarker)
        {
            marker = this.userLocationMarker;
            explorerAltitude = this.userLocationAltitude;
        }
        if (val >= min && val <= max)
        {
            float minYValue = graphView.getMinYValue();
            float maxYValue = graphView.getMaxYValue();
            float ratio = (val - min) / (max - min);
            float elevation = getElevationForLength(val);
            marker.setX(graphStartX + graphWidth * ratio);
            explorerAltitude.setText(activity.getManager().getUnitFormatter().formatElevation(elevation));
            // An unspecified measure gives a measured width before layout, which centres the label
            // on the marker x.
            explorerAltitude.measure(0, 0);
            explorerAltitude.setX(graphStartX + graphWidth * ratio - explorerAltitude.getMeasuredWidth() * 0.5f);

            // markerPos0 is the marker y at the graph's minimum elevation and markerPos1 at its
            // maximum. With graph height 500, text height 20 and markerHeight 40: markerPos0 = -40
            // + 500 - 20 - 20 = 420 and markerPos1 = -40 + 20 + 20 = 0.
            float markerPos0 =
                    -markerHeight + graphView.getHeight() - 20 - textBounds.height();
            float markerPos1 =
                    -markerHeight + textBounds.height() + 20;
            float altiPos0 =
                    graphView.getHeight() - textBounds.height() - 20;
            float altiPos1 =
                    graphView.getHeight() - (textBounds.height() + 20) * 2;

            // relVal is 0 at the graph's lowest elevation and 1 at its highest; with the numbers
            // above, 0.5 puts the marker at y 210.
            float relVal = (elevation - minYValue) / (maxYValue - minYValue);
            marker.setY(markerPos0 + (markerPos1 - markerPos0) * relVal);
            // With height 500 and text height 20, altiPos0 = 460 and altiPos1 = 500 - 80 = 420, so
            // relVal 0.5 puts the label at 460 - 210 = 250.
            explorerAltitude.setY(altiPos0 - altiPos1 * relVal);
            marker.setVisibility(View.VISIBLE);
            explorerAltitude.setVisibility(View.VISIBLE);
        }
        else
        {
            hideMarker(useUserMarker);
        }
    }

    /**
     * true hides the user location marker and its label; false hides the explore marker and its
     * label.
     */
    public void hideMarker(boolean userMarker)
    {
        if (userMarker)
        {
            userLocationMarker.setVisibility(View.GONE);
            userLocationAltitude.setVisibility(View.GONE);
        }
        else
        {
            exploreMarker.setVisibility(View.GONE);
            explorerAltitude.setVisibility(View.GONE);
        }
    }

    /**
     * Linearly interpolates between the two data points around length, using the first point whose
     * x exceeds length. Before the first point it returns that point's elevation, at or past the
     * last point the last point's. For points (100, 200) and (300, 260), length 150 gives v = 0.25
     * and elevation 215.
     */
    public float getElevationForLength(float length)
    {
        int idx0 = -1;
        // The scan takes the first point past length, so correct interpolation depends on x values
        // ascending in array order.
        for (int i = 0; i < graphViewData.length; i++)
        {
            if (graphViewData[i].valueX > length)
            {
                idx0 = i;
                break;
            }
        }

        float elevation = (float) graphViewData[graphViewData.length - 1].valueY;
        if (idx0 != -1)
        {
            if (idx0 > 0)
            {
                float v = (float) ((length - graphViewData[idx0 - 1].valueX) /
                        (graphViewData[idx0].valueX - graphViewData[idx0 - 1].valueX));
                elevation = (float) (graphViewData[idx0 - 1].valueY +
                        (graphViewData[idx0].valueY - graphViewData[idx0 - 1].valueY) * v);
            }
            else
            {
                elevation = (float) graphViewData[idx0].valueY;
            }
        }
        return elevation;
    }

    /**
     * Minimum gap between kept points, the track length covered by two graph pixels; e.g. 10000 m
     * on a 500 px wide graph gives 40.
     */
    private float minDistance;

    /**
     * Picks the label formatter, rebuilds the points from the active track, refreshes the user's
     * position on the track, measures a sample label and caches the plot geometry before
     * redrawing.
     */
    public void update()
    {
        if (activity.getManager().getUnitFormatter().isMetricSystem())
        {
            graphView.setCustomLabelFormatter(customLabelFormatterMetric);
        }
        else
        {
            graphView.setCustomLabelFormatter(customLabelFormatterImperial);
        }

        lastValidElevation = -9999;
        lastValidDistance = 0;
        float graphOffset = 0;
        length = 0;
        if (activity.getManager().getProject() != null && activity.getManager().getProject().trackSet != null)
        {
            Track track = activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager());
            if (track != null)
            {
                dataSeries.getStyle().color = track.getElevationChartColor();
                length = track.getLength();
                minDistance = (length / graphView.getWidth()) * 2;
                lastValidElevation = -9999;
                lastValidDistance = 0;
                graphViewDataArrayList.clear();
                // Nodes are read while holding the track's monitor, which serializes this loop
                // with other code synchronized on the same track.
                synchronized (track)
                {
                    List<Node> nodeList = track.getNodes();
                    if (nodeList.size() > 0)
                    {
                        // Distances are shifted so the first node plots at x 0; e.g. a first node
                        // at 1200 and a node at 1500 gives x 300.
                        graphOffset = nodeList.get(0).getDistance();
                    }

                    for (int i = 0; i < nodeList.size(); i++)
                    {
                        Node node = nodeList.get(i);
                        if (node != null)
                        {
                            float distance = node.getDistance() - graphOffset;
                            if (isNodeValid(node, nodeList, i, distance))
                            {
                                lastValidDistance = distance;
                                graphViewDataArrayList.add(new GraphViewData(distance, node.getElevation()));
                                lastValidElevation = node.getElevation();
                            }
                        }
                        else
                        {
                            // A null node is skipped; an analytics event tagged with the list size
                            // and index is logged in its place.
                            String extra = "_" + nodeList.size() + "_" + i;
                            activity.getManager().getFirAnalytics().logEvent("crashPrevented_ElevationChart_395" + extra, activity);
                        }
                    }
                }

                // Keeps at least one point so the series and getElevationForLength never see an
                // empty array.
                if (graphViewDataArrayList.size() > 0)
                {
                    graphViewData = graphViewDataArrayList.toArray(new GraphViewData[graphViewDataArrayList.size()]);
                } 
                else
                {
                    graphViewData = new GraphViewData[1];
                    graphViewData[0] = new GraphViewData(0, 0);
                }
                dataSeries.resetData(graphViewData);
                // Sets the viewport to start at 0 and span the full track length.
                graphView.setViewPort(0, length);
            }
            else
            {
                // Without an active track the chart is cleared to a single (0, 0) point with a
                // zero-length viewport.
                length = 0;
                minDistance = 0;
                lastValidElevation = -9999;
                lastValidDistance = 0;
                graphViewDataArrayList.clear();
                graphViewData = new GraphViewData[1];
                graphViewData[0] = new GraphViewData(0, 0);
                dataSeries.resetData(graphViewData);
                graphView.setViewPort(0, length);
            }

            // Looks for the closest point on the track set within 100 of the last user location.
            // The UI controller gets that node only when it lies on the active track; otherwise it
            // gets null.
            if (activity.getManager().getLastUserLocation() != null)
            {
                NodeWithTrack nt = activity.getManager().getProject().trackSet.
                        getVirtualNodeForClosestPointOnTrack(activity.getManager().getLastUserLocation().getLatitude(),
                                activity.getManager().getLastUserLocation().getLongitude(),
                                100, activity.getManager(), false);
                if (nt != null && nt.getTrack() == activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()))
                {
                    if (nt.getTrack() == activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()))
                    {
                        activity.getUIController().setUserLocationOnTrack(nt);
                    }
                }
                else
                {
                    activity.getUIController().setUserLocationOnTrack(null);
                }
            }
        }

        // The sample label is formatted at 0.783 of the track length with the graph's text size;
        // only the height of its bounds is used later.
        paint.setTextSize(graphView.getGraphViewStyle().getTextSize());
        double pos = length * 0.783;
        String exampleString = graphView.getCustomLabelFormatter().formatLabel(pos, true);
        paint.getTextBounds(exampleString, 0, exampleString.length(), textBounds);

        // The first child's width is cached as the plot's left offset and the second child's width
        // as the plot width; both feed the touch mapping and drawMarker.
        graphStartX = graphView.getChildAt(0).getWidth();
        graphWidth = graphView.getChildAt(1).getWidth();
        graphView.redrawAll();
    }

    public float getGraphStartX()
    {
        return graphStartX;
    }

    /**
     * Feeds events to the gesture detector.
     */
    public boolean detectFling(MotionEvent ev)
    {
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * A node with elevation data that is the last in the list is always kept. Any other node is
     * kept only when both hold: it lies at least minDistance past the last kept node (unless the
     * last kept distance is 0), and its elevation differs from the last kept one (unless it is 0).
     * E.g. with minDistance 40 and the last kept node at 300 with 850: 330 is dropped, 350 with
     * 850 is dropped, and 350 with 860 is kept.
     */
    private boolean isNodeValid(Node node, List<Node> nodeList, int i, float distance)
    {
        // node without elevation data
        if (node.getElevation() == -32768)
        {
            return false;
        }

        // always use last one
        if (i == nodeList.size() - 1)
        {
            return true;
        }

        boolean oneInDistance = true;
        if (distance - lastValidDistance < minDistance && lastValidDistance != 0)
        {
            oneInDistance = false;
        }

        boolean notTheSameElevation = true;
        if (node.getElevation() == lastValidElevation && node.getElevation() != 0)
        {
            notTheSameElevation = false;
        }

        boolean isValid = false;
        if (notTheSameElevation && oneInDistance)
        {
            isValid = true;
        }

        return isValid;
    }
}
