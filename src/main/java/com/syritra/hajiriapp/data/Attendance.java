package com.syritra.hajiriapp.data;

// A saved day of the attendance table; the screens only name it as a type.
public class Attendance {
}
