/*
 * Cancellation exception that remembers the job it came from. Two instances are equal when
 * message, job and cause are all equal, and hashCode combines the same three.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Intrinsics;

public final class JobCancellationException extends CancellationException {
    /**
     * transient keeps the job out of serialization.
     */
    public final transient Job job;

    @Override
    public boolean equals(Object other) {
        if (other != this) {
            if (other instanceof JobCancellationException) {
                JobCancellationException that = (JobCancellationException) other;
                return Intrinsics.areEqual(that.getMessage(), this.getMessage()) && Intrinsics.areEqual(that.job, this.job) && Intrinsics.areEqual(that.getCause(), this.getCause());
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public Throwable fillInStackTrace() {
        // Records an empty trace and returns this, so creating an instance skips stack capture.
        this.setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override
    public int hashCode() {
        String message = this.getMessage();
        // Throws when the message is null, whereas equals accepts null messages.
        Intrinsics.checkNotNull(message);
        return ((message.hashCode() * 31 + this.job.hashCode()) * 31
                + (this.getCause() != null ? this.getCause().hashCode() : 0));
    }

    @Override
    public String toString() {
        return super.toString() + "; job=" + this.job;
    }

    public JobCancellationException(String message, Throwable cause, Job job) {
        super(message);
        this.job = job;
        // CancellationException takes only a message, so the cause is attached afterwards, and
        // only when non-null.
        if (cause != null) {
            this.initCause(cause);
        }
    }
}
