package io.drarinex.common.helpers;

public class ExceptionHelper {

    public interface ThrowingBlock {
        void run() throws Exception;
    }

    public interface ThrowingValueBlock<T> {
        T run() throws Exception;
    }

    /**
     * Runs the block and swallows any failure.
     */
    public static void execute(ThrowingBlock block) {
        try {
            block.run();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the block's value; a checked failure is rethrown wrapped in a RuntimeException.
     */
    public static <T> T executeWithValue(ThrowingValueBlock<T> block) {
        try {
            return block.run();
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
