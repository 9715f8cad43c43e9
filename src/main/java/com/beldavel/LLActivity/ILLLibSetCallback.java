package com.beldavel.LLActivity;

/**
 * Interface for callback operations.
 * This interface to be implemented by the user to handle callback events.
 */
public interface ILLLibSetCallback {

    /**
     * Called when a callback is triggered with an empty response.
     */
    public void OnCallback();

    /**
     * Called when a callback is triggered with a boolean value.
     *
     * @param value The boolean value associated with the callback.
     */
    public void OnCallback(final boolean value);

    /**
     * Called when a callback is triggered with an integer value.
     *
     * @param value The integer value associated with the callback.
     */
    public void OnCallback(final int value);

    /**
     * Called when a callback is triggered with a single string message.
     *
     * @param message The message associated with the callback.
     */
    public void OnCallback(final String message);

    /**
     * Called when a callback is triggered with an integer ID and a string message.
     *
     * @param id_Int     The integer ID associated with the callback.
     * @param message_Str The message associated with the callback.
     */
    public void OnCallback(final int id_Int, final String message_Str);

    /**
     * Called when a callback is triggered with three integers and two string messages.
     *
     * @param id_Int1      The first integer ID.
     * @param id_Int2      The second integer ID.
     * @param id_Int3      The third integer ID.
     * @param message1_Str The first message associated with the callback.
     * @param message2_Str The second message associated with the callback.
     */
    public void OnCallback(final int id_Int1, final int id_Int2, final int id_Int3, final String message1_Str, final String message2_Str);

    /**
     * Called when a callback is triggered with two string messages.
     *
     * @param message1_Str The first message associated with the callback.
     * @param message2_Str The second message associated with the callback.
     */
    public void OnCallback(final String message1_Str, final String message2_Str);

    /**
     * Called when a callback is triggered with two string messages and an integer ID.
     *
     * @param message1_Str The first message associated with the callback.
     * @param message2_Str The second message associated with the callback.
     * @param id_Int       The integer ID associated with the callback.
     */
    public void OnCallback(final String message1_Str, final String message2_Str, final int id_Int);

    /**
     * Called when a callback is triggered with a string message and an integer ID.
     *
     * @param message_Str The message associated with the callback.
     * @param id_Int      The integer ID associated with the callback.
     */
    public void OnCallback(final String message_Str, final int id_Int);

    /**
     * Called when a callback is triggered with two string messages and two boolean flags.
     *
     * @param message1_Str     The first message associated with the callback.
     * @param message2_Str     The second message associated with the callback.
     * @param flag1            The first boolean flag.
     * @param flag2            The second boolean flag.
     */
    public void OnCallback(final String message1_Str, final String message2_Str, final boolean flag1, final boolean flag2);

    /**
     * Called when a callback is triggered with three integers and a string message.
     *
     * @param id_Int1      The first integer ID.
     * @param id_Int2      The second integer ID.
     * @param id_Int3      The third integer ID.
     * @param message_Str  The message associated with the callback.
     */
    public void OnCallback(final int id_Int1, final int id_Int2, final int id_Int3, final String message_Str);

    /**
     * Called when a callback is triggered with two integers and two string messages.
     *
     * @param id_Int1      The first integer ID.
     * @param id_Int2      The second integer ID.
     * @param message1_Str The first message associated with the callback.
     * @param message2_Str The second message associated with the callback.
     */
    public void OnCallback(final int id_Int1, final int id_Int2, final String message1_Str, final String message2_Str);

    /**
     * Called when a callback is triggered with two integers and one string message.
     *
     * @param id_Int1   The first integer ID.
     * @param id_Int2   The second integer ID.
     * @param message_Str The message associated with the callback.
     */
    public void OnCallback(final int id_Int1, final int id_Int2, final String message_Str);

    /**
     * Called when a callback is triggered with an array of string messages.
     *
     * @param array_str An array of messages associated with the callback.
     */
    public void OnCallback(final String[] array_str);

    /**
     * Called when a callback is triggered with an integer ID and two string messages.
     *
     * @param id_Int       The integer ID associated with the callback.
     * @param message1_Str The first message associated with the callback.
     * @param message2_Str The second message associated with the callback.
     */
    public void OnCallback(final int id_Int, final String message1_Str, final String message2_Str);

    /**
     * Called when a callback is triggered with an integer ID and a boolean flag.
     *
     * @param id_Int The integer ID associated with the callback.
     * @param flag   The boolean flag associated with the callback.
     */
    public void OnCallback(final int id_Int, final boolean flag);

    /**
     * Called when a callback is triggered with two string messages and two integer IDs.
     *
     * @param message1_Str The first message associated with the callback.
     * @param message2_Str The second message associated with the callback.
     * @param id_Int1      The first integer ID.
     * @param id_Int2      The second integer ID.
     */
    public void OnCallback(final String message1_Str, final String message2_Str, final int id_Int1, final int id_Int2);

    /**
     * Called when a callback is triggered with a string message and a boolean flag.
     *
     * @param message_Str The message associated with the callback.
     * @param flag        The boolean flag associated with the callback.
     */
    public void OnCallback(final String message_Str, final boolean flag);

}
