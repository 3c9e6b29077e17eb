package com.alvaza.core.push;

public class GCMIntentService {}
