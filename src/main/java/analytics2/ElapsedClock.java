package analytics2;

/* package */ class ElapsedClock implements SessionTracker.Clock {
}
