package com.torderix.kr.car.aidl.model;

parcelable Message;
