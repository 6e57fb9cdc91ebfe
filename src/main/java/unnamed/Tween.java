/*
 * Interpolates an int over time. A factory picks linear, ease-in-out or fling mode, start()
 * records the clock, and current() computes the value from the milliseconds elapsed since then.
 * Call start() before current() or isFinished(), since both measure from startTime, which stays
 * zero until then and makes a tween read as finished at once.
 */
package unnamed;

public final class Tween 
{
    private int end;
    private int duration;
    private int start;
    private float velocity;
    private float deceleration;
    private long startTime;
    /**
     * 0 is linear, 1 is ease-in-out and 2 is fling. The factories set it after construction, and
     * any other value falls through to linear.
     */
    private int mode;
    
    private Tween(int start, int end, int duration) 
    {
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    private Tween(int start, float velocity, float deceleration) 
    {
        this.start = start;
        this.velocity = velocity;
        this.deceleration = deceleration;

        // A fling lasts until its speed would reach zero. For example, velocity 2 and deceleration
        // 0.01 give 200 ms.
        this.duration = (int) ( Math.abs(velocity) / deceleration );
    }

    public static Tween linear(int start, int end, int duration) 
    {
        Tween tween;

        tween = new Tween(start, end, duration);
        tween.mode = 0;

        return tween;
    }

    public static Tween easeInOut(int start, int end, int duration) 
    {
        Tween tween;

        tween = new Tween(start, end, duration);
        tween.mode = 1;
        
        return tween;
    }

    public static Tween fling(int start, float velocity, float deceleration) 
    {
        Tween tween;

        tween = new Tween(start, velocity, deceleration);
        tween.mode = 2;
        
        return tween;
    }

    public final void start()
    {
        this.startTime = System.currentTimeMillis();
    }

    public final boolean isFinished()
    {
        // The comparison is strict, so a tween counts as finished only once the clock has passed
        // startTime plus duration.
        if (System.currentTimeMillis() > (startTime + duration))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final int current()
    {
        float t = 0;
        int travelled = 0;

        if (mode == 1)
        {
            float timetoaccelerate = 0;
            float accel = 0;
            float xt = 0;
            int distance = 0;

            // Returns end exactly, because the truncating float math below can fall just short of
            // it.
            if ( isFinished() ) return end;

            t = duration;
            xt = (int) (System.currentTimeMillis() - startTime);
            xt = Math.min(xt, t);

            // accelerate over the first half of the duration, decelerate over the second
            timetoaccelerate = t / 2;
            distance = Math.abs(end - start);
            // Chosen so that accelerating for half the time covers half the distance: accel times
            // h squared over 2 equals distance over 2, where h is half the duration.
            accel = (distance / (timetoaccelerate * (timetoaccelerate)));

            if (start < end)
            {
                if (xt > timetoaccelerate)
                {
                    // The second half decelerates symmetrically. For start 0, end 100 and duration
                    // 200: h is 100 and accel is 0.01. At 50 ms the value is 12; at 150 ms it is
                    // 0.01 times 8750, truncated to 87.
                    travelled = start + (int) (accel * (-timetoaccelerate * timetoaccelerate + 2 * timetoaccelerate * xt - (xt * xt / 2)));
                }
                else
                {
                    travelled = start + (int) (accel * xt * xt / 2);
                }

            }
            else
            {
                // For a decreasing tween, time is mirrored and the offset is measured up from end.
                // For 100 to 0, 50 ms maps to 150 ms and gives 0 plus 87.
                xt = t - xt;
                if (xt > timetoaccelerate)
                {
                    travelled = end + (int) (accel * (-timetoaccelerate * timetoaccelerate + 2 * timetoaccelerate * xt - (xt * xt / 2)));
                }
                else
                {
                    travelled = end + (int) (accel * xt * xt / 2);
                }
            }
        }
        else if (mode == 2)
        {
            travelled = (int) (System.currentTimeMillis() - startTime);
            // Distance is the speed times t minus deceleration times t squared over 2. The sign of
            // velocity is applied afterwards, and the result is offset from start. This branch
            // does not check isFinished.
            travelled = (int) (Math.abs(velocity) * travelled - deceleration * ((float) travelled * (float) travelled / 2));
            
            if (velocity < 0)
                travelled = -travelled;
            
            travelled = travelled + start;
        }
        else
        {
            if (isFinished()) return end;

            t = this.duration;
            travelled = (int) (System.currentTimeMillis() - this.startTime);
            int totaldistance = end - start;

            // Start plus the elapsed fraction of the distance. For 0 to 100 over 200 ms, 50 ms
            // gives 25.
            travelled = (int) (start + (float) travelled / t * totaldistance);

            // Clamps toward end in the direction of travel, so the value never passes end.
            if (end < start)
            {
                return Math.max(end, travelled);
            }
            else
            {
                return Math.min(end, travelled);
            }
        }

        return travelled;
    }
}
